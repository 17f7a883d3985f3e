/*
 * Lets the host learn which country was picked in CountryFragment, after it has been saved.
 */
package group.bost.dietogether.country;

import group.bost.dietogether.country.rv.Country;

public interface CountryListener {
    void onSelectCountry(Country country);
}

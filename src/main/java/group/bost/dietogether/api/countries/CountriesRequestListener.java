/*
 * Receives a CountriesRequest result: the country list, the server's error text, or a string
 * resource id.
 */
package group.bost.dietogether.api.countries;

import group.bost.dietogether.country.rv.Country;

import java.util.List;

public interface CountriesRequestListener {
    void onSuccess(List<Country> countries);
    void onFailed(String error);
    void onFailed(int error);
}

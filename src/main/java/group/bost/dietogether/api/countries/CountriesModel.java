/*
 * Response for the countries endpoint: the ServerResponse flags plus the country list, which Gson
 * reads from the "countries" JSON field.
 */
package group.bost.dietogether.api.countries;

import group.bost.dietogether.api.ServerResponse;
import group.bost.dietogether.country.rv.Country;

import java.util.List;

public class CountriesModel extends ServerResponse {

    private List<Country> countries;

    public List<Country> getCountries() {
        return countries;
    }
}

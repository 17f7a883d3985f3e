/*
 * Holds one country's code, name and flag, compared by value.
 */
package group.bost.dietogether.country.rv

data class Country(val code: String, val name: String, val flag: String)

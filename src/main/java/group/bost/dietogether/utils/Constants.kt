/*
 * Holds a single compile-time integer constant inside a singleton object.
 */
package group.bost.dietogether.utils

object Constants {
    const val ENTER_BATTERY_LEVEL = 10
}

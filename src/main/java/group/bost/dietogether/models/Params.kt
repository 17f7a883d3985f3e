/*
 * Bundles an image, a visibility flag, a battery percent and a title, each with a default, and is
 * Java Serializable.
 */
package group.bost.dietogether.models

import group.bost.dietogether.utils.Constants
import java.io.Serializable

data class Params(val img: String = "", val visible: Boolean = false,
                  val batteryPercent: Int = Constants.ENTER_BATTERY_LEVEL, val title: String = ""): Serializable

package group.bost.dietogether.models

import java.io.Serializable

data class Params(val img: String = "", val visible: Boolean = false,
                  val batteryPercent: Int = 10, val title: String = ""): Serializable

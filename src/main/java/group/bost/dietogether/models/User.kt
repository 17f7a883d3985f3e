/*
 * Serializable session user; Gson reads show_rate_me into showRateMe, and Java callers may omit
 * it, defaulting to false.
 */
package group.bost.dietogether.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class User @JvmOverloads constructor(val id: Int, val token: String?, val name: String?, val ip: String?,
                                          @SerializedName("show_rate_me") val showRateMe: Boolean = false): Serializable

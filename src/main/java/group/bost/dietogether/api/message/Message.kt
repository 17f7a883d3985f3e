/*
 * Holds one chat message; Gson maps each field to the snake_case name in its SerializedName, and
 * imeUrl is the only field that may be null.
 */
package group.bost.dietogether.api.message

import com.google.gson.annotations.SerializedName

data class Message(val id: Int, @SerializedName("user_id") val userId: Int,
                   @SerializedName("user_name") val userName: String,
                   @SerializedName("text_message") var textMessage: String,
                   @SerializedName("ime_url") var imeUrl: String?,
                   @SerializedName("battery_level") val batteryLevel: Int,
                   @SerializedName("banned_message") var bannedMessage: Boolean)

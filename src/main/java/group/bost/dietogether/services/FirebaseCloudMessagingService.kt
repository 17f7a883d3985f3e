/*
 * Turns each Firebase data message that has a payload into a broadcast inside the app.
 * onMessageReceived reads the string payload by the EXTRA_ keys and converts the values to typed
 * ones. sendBroadcastUpdateMessagesReceiver then packs them into an ACTION_UPDATE_MESSAGES intent,
 * which MessagesUpdateReceiver turns back into a Message.
 */
package group.bost.dietogether.services

import android.content.Context
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseCloudMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // An empty payload sends nothing. A missing key becomes -1, "" or false. A value that is
        // not a decimal integer makes toInt throw, and only "true", in any letter case, reads as
        // true.
        remoteMessage.data.takeIf { it.isNotEmpty() }?.run {
            sendBroadcastUpdateMessagesReceiver(
                this@FirebaseCloudMessagingService,
                this[EXTRA_ID]?.toInt() ?: -1,
                this[EXTRA_USER_ID]?.toInt() ?: -1,
                this[EXTRA_USER_NAME] ?: "",
                this[EXTRA_TEXT_MESSAGE] ?: "",
                this[EXTRA_IME_URL] ?: "",
                this[EXTRA_BATTERY_LEVEL]?.toInt() ?: -1,
                this[EXTRA_BANNED_MESSAGE]?.toBoolean() ?: false
            )
        }
    }

    /**
     * The new token goes only to the superclass; nothing here keeps or sends it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    private fun sendBroadcastUpdateMessagesReceiver(
        context: Context,
        id: Int,
        userId: Int,
        userName: String,
        textMessage: String,
        imeUrl: String,
        batteryLevel: Int,
        bannedMessage: Boolean
    ) {
        Intent(ACTION_UPDATE_MESSAGES).apply {
            // Limits delivery to receivers in this app's own package.
            setPackage(context.packageName)
            putExtra(EXTRA_ID, id)
            putExtra(EXTRA_USER_ID, userId)
            putExtra(EXTRA_USER_NAME, userName)
            putExtra(EXTRA_TEXT_MESSAGE, textMessage)
            putExtra(EXTRA_IME_URL, imeUrl)
            putExtra(EXTRA_BATTERY_LEVEL, batteryLevel)
            putExtra(EXTRA_BANNED_MESSAGE, bannedMessage)
        }.run {
            context.sendBroadcast(this)
        }
    }
}

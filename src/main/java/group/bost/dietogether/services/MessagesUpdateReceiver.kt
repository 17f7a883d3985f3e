/*
 * Rebuilds a Message from each broadcast's extras and passes it to the listener given at
 * construction. It must be registered for ACTION_UPDATE_MESSAGES to get the service's intents.
 */
package group.bost.dietogether.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import group.bost.dietogether.api.message.Message

class MessagesUpdateReceiver(val listener: MessagesUpdateListener) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent is ignored. Absent extras fall back to -1, "" or false, the same defaults
        // the sending service uses.
        intent?.run {
            listener.onNewMessage(
                Message(
                    getIntExtra(EXTRA_ID, -1),
                    getIntExtra(EXTRA_USER_ID, -1),
                    getStringExtra(EXTRA_USER_NAME) ?: "",
                    getStringExtra(EXTRA_TEXT_MESSAGE) ?: "",
                    getStringExtra(EXTRA_IME_URL) ?: "",
                    getIntExtra(EXTRA_BATTERY_LEVEL, -1),
                    getBooleanExtra(EXTRA_BANNED_MESSAGE, false)
                )
            )
        }
    }
}

/*
 * Callback that MessagesUpdateReceiver calls with each Message it rebuilds from a broadcast.
 */
package group.bost.dietogether.services

import group.bost.dietogether.api.message.Message

interface MessagesUpdateListener {
    fun onNewMessage(message: Message)
}

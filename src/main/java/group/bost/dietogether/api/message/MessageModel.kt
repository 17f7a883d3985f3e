/*
 * Wraps the message list of a server answer as a ServerResponse.
 */
package group.bost.dietogether.api.message

import group.bost.dietogether.api.ServerResponse

data class MessageModel(val messages: List<Message>) : ServerResponse()

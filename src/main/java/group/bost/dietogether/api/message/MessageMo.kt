package group.bost.dietogether.api.message

import group.bost.dietogether.api.ServerResponse

data class MessageMo(val messages: List<Message>) : ServerResponse()

/*
 * Holds the action and extra key strings shared by the Firebase service's broadcast and
 * MessagesUpdateReceiver; both sides must use these same names.
 */
@file:JvmName("MessagesUpdateReceiverKt")

package group.bost.dietogether.services

const val ACTION_UPDATE_MESSAGES = "ACTION_UPDATE_MESSAGES"

const val EXTRA_ID = "EXTRA_ID"
const val EXTRA_USER_ID = "EXTRA_USER_ID"
const val EXTRA_USER_NAME = "EXTRA_USER_NAME"
const val EXTRA_TEXT_MESSAGE = "EXTRA_TEXT_MESSAGE"
const val EXTRA_IME_URL = "EXTRA_IME_URL"
const val EXTRA_BATTERY_LEVEL = "EXTRA_BATTERY_LEVEL"
const val EXTRA_BANNED_MESSAGE = "EXTRA_BANNED_MESSAGE"

/*
 * One chat request message that pairs a role string with its text content.
 */
package com.evvorio.app.data

data class ChatReqMessage(val role: String, val content: String)

/*
 * Pairs a phone number with a code; both are required non-null strings.
 */
package com.evvorio.app.data

data class SmsLoginRequest(
    val phone: String,
    val code: String
)

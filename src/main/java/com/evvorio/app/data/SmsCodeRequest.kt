/*
 * Carries only a phone number, with no code, unlike the login request.
 */
package com.evvorio.app.data

data class SmsCodeRequest(
    val phone: String
)

/*
 * Carries one share type string as the whole request.
 */
package com.evvorio.app.data

data class ShareConfirmRequest(
    val shareType: String
)

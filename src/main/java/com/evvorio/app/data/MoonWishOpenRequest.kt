/*
 * Holds one required status string, the only field of this request.
 */
package com.evvorio.app.data

data class MoonWishOpenRequest(
    val status: String
)

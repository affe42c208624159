/*
 * Delete-reply envelope; deleteMember reads only message, so data stays untyped.
 */
package com.evvorio.app.data

data class FamilyDeleteResponse(
    val code: Int?,
    val message: String?,
    val data: Any?
)

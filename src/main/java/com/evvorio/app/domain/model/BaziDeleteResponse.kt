/*
 * Carries an integer code with a nullable message, an untyped nullable payload and an optional
 * timestamp.
 */
package com.evvorio.app.domain.model

data class BaziDeleteResponse(
    val code: Int,
    val message: String?,
    val data: Any?,
    val timestamp: String? = null
)

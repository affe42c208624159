/*
 * Pairs an integer code and an optional message with a nullable YaoProgressData payload.
 */
package com.evvorio.app.data

data class YaoProgressResponse(
    val code: Int,
    val message: String?,
    val data: YaoProgressData?
)

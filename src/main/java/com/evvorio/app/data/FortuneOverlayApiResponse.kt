/*
 * Response envelope whose nullable data carries a FortuneOverlayResponse when present.
 */
package com.evvorio.app.data

data class FortuneOverlayApiResponse(
    val code: Int?,
    val message: String?,
    val data: FortuneOverlayResponse?
)

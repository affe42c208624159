/*
 * Wraps a status code and optional message around optional chart data.
 */
package com.evvorio.app.domain.model

data class QimenCalcResponse(
    val code: Int,
    val message: String?,
    val data: QimenCalcData?
)

/*
 * Pairs an Int status code and a nullable message with a direction guide payload that may be null.
 */
package com.evvorio.app.domain.model

data class QimenDirectionGuideResponse(
    val code: Int,
    val message: String?,
    val data: QimenDirectionGuide?
)

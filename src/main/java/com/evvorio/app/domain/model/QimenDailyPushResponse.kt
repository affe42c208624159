/*
 * Pairs an Int status code and a nullable message with a daily push payload that may be null.
 */
package com.evvorio.app.domain.model

data class QimenDailyPushResponse(
    val code: Int,
    val message: String?,
    val data: QimenDailyPush?
)

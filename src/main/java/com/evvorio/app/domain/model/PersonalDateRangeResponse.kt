/*
 * Wraps a non-null status code with an optional message and a range-item list that may be null.
 */
package com.evvorio.app.domain.model

data class PersonalDateRangeResponse(
    val code: Int,
    val message: String?,
    val data: List<PersonalDateRangeItem>?
)

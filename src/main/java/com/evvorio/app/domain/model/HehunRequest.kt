/*
 * Carries two people's birth dates and birth times as required, unparsed strings.
 */
package com.evvorio.app.domain.model

data class HehunRequest(
    val person1BirthDate: String,
    val person1BirthTime: String,
    val person2BirthDate: String,
    val person2BirthTime: String
)

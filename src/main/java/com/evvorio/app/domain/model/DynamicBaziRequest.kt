/*
 * Pairs birthDate and birthTime as plain strings; neither may be null.
 */
package com.evvorio.app.domain.model

data class DynamicBaziRequest(
    val birthDate: String,
    val birthTime: String
)

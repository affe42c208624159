/*
 * Bundles five required strings, none with a default or accepting null.
 */
package com.evvorio.app.data

data class DivinationAnalysisRequest(
    val birthDate: String,
    val birthTime: String,
    val name: String,
    val location: String,
    val gender: String
)

/*
 * Carries one analysis result; every field is nullable and may be absent.
 */
package com.evvorio.app.domain.model

data class PoetryAnalysis(
    val marriageFortune: String?,
    val stabilityLevel: String?,
    val score: Int?,
    val keyFactors: List<String>?,
    val suggestions: List<String>?
)

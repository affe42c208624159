/*
 * Bundles a current period, categories and a summary, each nullable, so readers must null-check.
 */
package com.evvorio.app.data

data class DivinationAnalysisData(
    val currentPeriod: DivinationCurrentPeriod?,
    val categories: List<DivinationCategory>?,
    val overallSummary: String?
)

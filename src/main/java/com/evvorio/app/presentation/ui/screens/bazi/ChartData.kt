/*
 * Immutable, value-compared holder of one chart's inputs: float scores, string labels, integer
 * boundaries and DwpDayunAnalysis entries.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.DwpDayunAnalysis

internal data class ChartData(
                                val scores: List<Float>,
                                val labels: List<String>,
                                val boundaries: List<Int>,
                                val dayunAnalyses: List<DwpDayunAnalysis>,
                            )

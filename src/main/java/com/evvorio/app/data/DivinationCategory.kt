/*
 * Groups one category's matches, signal total and weighted score; every field is nullable, so
 * consumers must handle absent lists and numbers.
 */
package com.evvorio.app.data

import com.evvorio.app.domain.model.ShenShaTimelineMatch
import com.evvorio.app.domain.model.XingChongHeHaiMatch

data class DivinationCategory(
    val categoryName: String?,
    val categoryCode: String?,
    val xchhMatches: List<XingChongHeHaiMatch>?,
    val shenShaMatches: List<ShenShaTimelineMatch>?,
    val totalSignals: Int?,
    val weightedScore: Int?,
    val briefSummary: String?
)

/*
 * Holds the optional analysis data for an expanded LqStarCard, captured once at construction, and
 * draws it when invoked from composable code. Each non-null value becomes one section inside a
 * column that puts 12 dp between children. Showing different data means building a new instance.
 * Both the grave data and the prosper data go through the same LqDayunEventSection.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evvorio.app.domain.model.ChildrenSummaryData
import com.evvorio.app.domain.model.FemaleTenStemPoetryData
import com.evvorio.app.domain.model.LoveMarriageSummaryData
import com.evvorio.app.domain.model.LqDayunGrave
import com.evvorio.app.domain.model.LqDayunProsper
import com.evvorio.app.domain.model.LqSelfAnalysis
import com.evvorio.app.domain.model.SpouseStarDiaoHouData
import com.evvorio.app.domain.model.SpouseStarUniquenessData
import com.evvorio.app.domain.model.WealthStrengthFlags
import com.evvorio.app.presentation.ui.theme.InkWashColors

/** LqStarCard 展开后各分节的渲染闭包，仅渲染非空的数据分节 */
class LqStarCardSectionsLambda(
    private val selfAnalysis: LqSelfAnalysis?,
    private val spouseStarUniqueness: SpouseStarUniquenessData?,
    private val spouseStarDiaoHou: SpouseStarDiaoHouData?,
    private val graveData: LqDayunGrave?,
    private val prosperData: LqDayunProsper?,
    private val childrenSummary: ChildrenSummaryData?,
    private val loveMarriageSummary: LoveMarriageSummaryData?,
    private val femalePoetry: FemaleTenStemPoetryData?,
    private val accentColor: Color,
    private val wealthStrengthFlags: WealthStrengthFlags,
    private val colors: InkWashColors
) {
    /**
     * The order of the calls below fixes the on-screen order: self analysis, the two spouse star
     * sections, dayun grave, dayun prosper, children, love and marriage, then poetry.
     */
    @Composable
    operator fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp))
        {
            // The column spacing also applies after this spacer, so the first present section
            // starts 16 dp down (4 + 12). When every field is null, only this spacer is emitted.
            Spacer(modifier = Modifier.height(4.dp))
            // wealthStrengthFlags reaches only this section.
            selfAnalysis?.let { LqSelfAnalysisSection(it, accentColor, wealthStrengthFlags) }
            spouseStarUniqueness?.let { SpouseStarUniquenessSection(it, accentColor) }
            spouseStarDiaoHou?.let { SpouseStarDiaoHouSection(it, accentColor) }
            // Grave and prosper differ only in their title, their count, type and detail fields,
            // and their highlight colour: bronze here and success below.
            graveData?.let { LqDayunEventSection("大运墓库", it.hasGrave, it.graveCount, it.graveType, it.dayunGraveDetails, it.interpretation, accentColor, colors.bronze) }
            prosperData?.let { LqDayunEventSection("大运长生", it.hasProsper, it.prosperCount, it.prosperType, it.dayunProsperDetails, it.interpretation, accentColor, colors.success) }
            childrenSummary?.let { ChildrenCurrentStatusPanel(it, accentColor) }
            loveMarriageSummary?.let { LoveMarriageCurrentStatusPanel(it, accentColor) }
            femalePoetry?.let { LqFemalePoetrySection(it) }
        }
    }
}

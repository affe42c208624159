/*
 * Draws the body of one tab on the Bazi result screen. The integer index picks what is drawn: 0
 * shows the cards computed from the chart, 1 shows six separately fetched analyses, 2 shows three
 * family cards, and 3 shows the diaohou card. All loading, error and data values live in
 * MutableState holders owned by the caller, so reading `.value` during composition makes this
 * content recompose when they change. Each retry starts a launcher coroutine in the supplied scope
 * and hands it the same holders, so the launcher's results come back through those holders and the
 * affected section redraws.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.ApiDayunShenShaData
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.ChildrenStarData
import com.evvorio.app.domain.model.DayunWealthPowerData
import com.evvorio.app.domain.model.DiaohouData
import com.evvorio.app.domain.model.DynamicBaziData
import com.evvorio.app.domain.model.LiuyueConflictData
import com.evvorio.app.domain.model.MotherBondData
import com.evvorio.app.domain.model.SanHeHuiResult
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.domain.model.ShenShaTimelineResult
import com.evvorio.app.domain.model.SpouseStarData
import com.evvorio.app.domain.model.XingChongHeHaiResult
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashTheme

import java.time.LocalDate
import java.time.LocalTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every argument is injected by the caller. `chart` is a fixed,
 * non-null snapshot used only by tab 0. `baziChart` is the nullable holder passed to the fetch
 * launchers, and tab 1 reads it directly. Because the class implements a composable `(Int) ->
 * Unit`, an instance can be handed to any slot that expects a tab-content lambda.
 */
internal class BaziResultTabContent(
    private val chart: BaziChart,
    private val dimensions: InkDimensions,
    private val selectedDayunIndex: MutableIntState,
    private val dayunShenShaData: MutableState<ApiDayunShenShaData?>,
    private val birthDate: MutableState<LocalDate>,
    private val shenShaMapItems: MutableState<List<ShenShaMapItem>>,
    private val spouseState: MutableState<FetchState<SpouseStarData>>,
    private val motherState: MutableState<FetchState<MotherBondData>>,
    private val childrenState: MutableState<FetchState<ChildrenStarData>>,
    private val scope: CoroutineScope,
    private val baziChart: MutableState<BaziChart?>,
    private val gson: Gson,
    private val correctedBirth: MutableState<CorrectedBirth?>,
    private val selectedGender: MutableState<Gender>,
    private val dayunWpState: MutableState<FetchState<DayunWealthPowerData>>,
    private val sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>,
    private val dynamicBaziState: MutableState<FetchState<DynamicBaziData>>,
    private val liuyueConflictState: MutableState<FetchState<LiuyueConflictData>>,
    private val shenShaState: MutableState<FetchState<ShenShaTimelineResult>>,
    private val xchhState: MutableState<FetchState<XingChongHeHaiResult>>,
    private val birthTime: MutableState<LocalTime>,
    private val diaohouState: MutableState<FetchState<DiaohouData>>,
) : @Composable ((Int) -> Unit) {
    /**
     * The function reads only state values and chart fields, so everything it draws comes from the
     * injected holders.
     */
    @Composable
    override fun invoke(index: Int) {
        // `TopStart` alignment keeps shorter tabs pinned to the top-left instead of centred while
        // the container is sized for a taller tab.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Only indices 0 to 3 have branches, so any other index leaves the Box empty without
            // throwing.
            when (index) {
                // This tab draws only data already inside `chart`, so it has no loading or error
                // states and no retry actions.
                0 -> {
                    // 五行 → 大运 → 十神 → 神煞
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The five-elements card is always drawn first, because `fiveElements` is
                        // read without a null check.
                        FiveElementsCard(fiveElements = chart.fiveElements)
                        Spacer(Modifier.height(dimensions.sectionSpacing))

                        // When `dayunData` is null the section is skipped, but the spacer below is
                        // still emitted, so two spacers end up stacked between the five-elements
                        // card and the ten-gods card.
                        chart.dayunData?.let { dayunData ->
                            DayunSection(
                                dayunData = dayunData,
                                selectedIndex = selectedDayunIndex.intValue,
                                onDayunSelected = { selectedDayunIndex.intValue = it },
                                birthYear = birthDate.value.year,
                                shenShaData = dayunShenShaData.value,
                            )
                        }
                        // Ten-gods comes after the luck-cycle section, whether or not that section
                        // was drawn.
                        Spacer(Modifier.height(dimensions.sectionSpacing))
                        // Like `fiveElements`, `tenGods` is read without a null check.
                        TenGodsCard(tenGods = chart.tenGods)
                        // The spacer above the shen-sha card is emitted even when `shenShaResult`
                        // is null and no card follows it.
                        Spacer(Modifier.height(dimensions.sectionSpacing))
                        // Shen-sha takes the static result from the chart together with the map
                        // items from a separate state holder, so the map items can update without
                        // a new chart.
                        chart.shenShaResult?.let { shenSha ->
                            ShenShaCard(result = shenSha, mapItems = shenShaMapItems.value)
                        }
                    }
                }
                // Six independently fetched sections, each built from one holder's `data`,
                // `isLoading` and `error`. Each section has its own retry, and a shared banner
                // retries them together.
                1 -> {
                    // `animateContentSize` over 220 ms smooths the column's height change when a
                    // section finishes loading, when the banner appears or goes away, or when the
                    // score block expands.
                    Column(
                        Modifier.fillMaxWidth().animateContentSize(
                            animationSpec = tween(220)
                        ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 两项及以上加载失败时显示聚合提示，点按全部重试
                        val allCalls = listOf(
                            dayunWpState.value,
                            sanHeHuiState.value,
                            dynamicBaziState.value,
                            liuyueConflictState.value,
                            shenShaState.value,
                            xchhState.value
                        )
                        // Only a non-null `error` counts as a failure; loading or empty holders do
                        // not. The diaohou holder is not in this list, because it belongs to tab
                        // 3. For example, if two of the six have errors, `failedCount` is 2 and
                        // the banner shows "2 项加载失败".
                        val failedCount = allCalls.count { it.error != null }
                        // With exactly one failure the banner stays hidden, and that section's own
                        // `onRetry` is the only way to retry it.
                        if (failedCount >= 2) {
                            Row(
                                Modifier.fillMaxWidth()
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(InkWashTheme.colors.cinnabar.copy(alpha = 0.06f))
                                    .clickable {
                                        // A click handler is not composable and cannot suspend, so
                                        // the launcher runs as a coroutine in `scope`, whose
                                        // lifetime the caller decides.
                                        scope.launch {
                                            // The batch launcher is given every one of the six
                                            // holders counted above, plus the gender and
                                            // birth-time inputs that some of the individual
                                            // launchers need.
                                            launchPhase2Batch(
                                                baziChart = baziChart,
                                                gson = gson,
                                                selectedGender = selectedGender,
                                                correctedBirthState = correctedBirth,
                                                birthDateState = birthDate,
                                                dayunWpState = dayunWpState,
                                                sanHeHuiState = sanHeHuiState,
                                                birthTime = birthTime,
                                                dynamicBaziState = dynamicBaziState,
                                                liuyueConflictState = liuyueConflictState,
                                                shenShaState = shenShaState,
                                                xchhState = xchhState,
                                            )
                                        }
                                    }
                                    .padding(vertical = 10.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The count in this text is the value from the current
                                // composition, so it updates as soon as a retried section clears
                                // its error.
                                Text(
                                    "$failedCount 项加载失败 · 点按全部重试",
                                    color = InkWashTheme.colors.cinnabar,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }
                            // The spacer sits inside the `if`, so the gap is there only while the
                            // banner is shown.
                            Spacer(Modifier.height(dimensions.sectionSpacing))
                        }
                        // This is null both while there is no data and when the data has no
                        // overall score. Either case hides the score block.
                        val dayunWpOverallScore =
                            dayunWpState.value.data?.overallScore
                        // The block expands and fades in over 350 ms when a score first appears.
                        // Because there is no custom exit, it uses the default exit transition
                        // when the score becomes null again.
                        AnimatedVisibility(
                            visible = dayunWpOverallScore != null,
                            enter = expandVertically(
                                animationSpec = tween(350, easing = EaseOutCubic)
                            ) + fadeIn(animationSpec = tween(350)),
                        ) {
                            // This is given the holder itself, not its value, so it reads the
                            // current data on its own.
                            dayunWealthScoreContent(dayunWpState, dimensions)
                        }

                        // 大运走势曲线
                        LuckTrendCard(
                            data = dayunWpState.value.data,
                            isLoading = dayunWpState.value.isLoading,
                            error = dayunWpState.value.error,
                            onRetry = {
                                scope.launch {
                                    // The launcher for this section, like the batch launcher,
                                    // takes `selectedGender`. The other phase-2 launchers in this
                                    // tab do not.
                                    launchPhase2DayunWp(
                                        baziChart = baziChart,
                                        gson = gson,
                                        selectedGender = selectedGender,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        dayunWpState = dayunWpState,
                                    )
                                }
                            },
                            birthDate = birthDate.value,
                            chart = baziChart.value
                        )
                        // Every section in this tab is composed even while it has no data. Each
                        // card decides how to show its loading, error or empty state.
                        Spacer(Modifier.height(dimensions.sectionSpacing))
                        // 三合三会
                        SanHeHuiSection(
                            result = sanHeHuiState.value.data,
                            isLoading = sanHeHuiState.value.isLoading,
                            error = sanHeHuiState.value.error,
                            onRetry = {
                                scope.launch {
                                    // San-he-hui uses the birth time, in addition to the chart,
                                    // birth date and corrected birth.
                                    launchPhase2SanHeHui(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        birthTime = birthTime,
                                        sanHeHuiState = sanHeHuiState,
                                    )
                                }
                            }
                        )
                        Spacer(Modifier.height(dimensions.sectionSpacing))

                        // 引擎化命盘匹配
                        DynamicBaziMatchCard(
                            baziChart = baziChart.value,
                            data = dynamicBaziState.value.data,
                            isLoading = dynamicBaziState.value.isLoading,
                            error = dynamicBaziState.value.error,
                            onRetry = {
                                scope.launch {
                                    // The matching card is given `baziChart.value`, which may be
                                    // null, so it has to handle a missing chart. Its retry also
                                    // passes the birth time.
                                    launchPhase2DynamicBazi(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        birthTime = birthTime,
                                        dynamicBaziState = dynamicBaziState,
                                    )
                                }
                            }
                        )
                        Spacer(Modifier.height(dimensions.sectionSpacing))

                        // The monthly-conflict section has the same data, loading, error and retry
                        // shape as the others.
                        LiuyueConflictSection(
                            data = liuyueConflictState.value.data,
                            isLoading = liuyueConflictState.value.isLoading,
                            error = liuyueConflictState.value.error,
                            onRetry = {
                                scope.launch {
                                    // This launcher is the only phase-2 one here that takes
                                    // neither gender nor birth time; it gets only the chart, the
                                    // corrected birth and the birth date.
                                    launchPhase2LiuyueConflict(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        liuyueConflictState = liuyueConflictState,
                                    )
                                }
                            }
                        )
                        // The same spacing sits between every pair of sections, so every section
                        // is separated by the same gap, loaded or not.
                        Spacer(Modifier.height(dimensions.sectionSpacing))

                        // 神煞时间轴
                        ShenShaSection(
                            data = shenShaState.value.data,
                            isLoading = shenShaState.value.isLoading,
                            error = shenShaState.value.error,
                            onRetry = {
                                scope.launch {
                                    // The timeline fetch writes to `shenShaState`, which is
                                    // separate from the `shenShaResult` that tab 0 reads from the
                                    // chart.
                                    launchPhase2ShenSha(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        birthTime = birthTime,
                                        shenShaState = shenShaState,
                                    )
                                }
                            }
                        )
                        // Xchh is the last section in this tab.
                        Spacer(Modifier.height(dimensions.sectionSpacing))
                        // This is the sixth holder counted toward the failure banner.
                        XchhSection(
                            data = xchhState.value.data,
                            isLoading = xchhState.value.isLoading,
                            error = xchhState.value.error,
                            onRetry = {
                                scope.launch {
                                    // This launcher takes the birth time, the same as the
                                    // san-he-hui, matching and shen-sha launchers.
                                    launchPhase2Xchh(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        birthTime = birthTime,
                                        xchhState = xchhState,
                                    )
                                }
                            }
                        )
                    }
                }
                // Three family cards are drawn in a fixed order, with dividers between them that
                // depend on what each card actually has to show.
                2 -> {
                    // 六亲：配偶 → 母亲 → 子女
                    // 模块有内容 = 加载中、出错或已有解读数据；
                    // 仅当前后两个模块都有内容时才显示分隔线。
                    val spouse = spouseState.value
                    // A module counts as rendered if it is loading, has an error, or has at least
                    // one of its two reading fields. Data holding only `dayMaster` or a star
                    // element does not count.
                    val spouseRendered = spouse.isLoading || spouse.error != null ||
                        spouse.data?.selfAnalysis != null ||
                        spouse.data?.overallEvaluation != null
                    // The mother test checks `sealStarAnalysis` where the spouse and children
                    // tests check `selfAnalysis`.
                    val mother = motherState.value
                    // For example, if the mother data has a `dayMaster` but no `sealStarAnalysis`
                    // and no `overallEvaluation`, and is neither loading nor failed, this is
                    // false.
                    val motherRendered = mother.isLoading || mother.error != null ||
                        mother.data?.sealStarAnalysis != null ||
                        mother.data?.overallEvaluation != null
                    // The children test follows the same three-way rule as the spouse test.
                    val children = childrenState.value
                    // This flag alone does not hide the children card; it is used only to decide
                    // whether a divider goes above it.
                    val childrenRendered = children.isLoading || children.error != null ||
                        children.data?.selfAnalysis != null ||
                        children.data?.overallEvaluation != null
                    // All three cards are always composed. The rendered flags affect only the
                    // dividers placed between them.
                    Column(
                        Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The spouse card fills `marriageTime` from `dayunGraveAnalysis` and
                        // leaves `cycleProsperity` null. The evaluation rows keep only the
                        // non-null fields, so if only `relationshipQuality` is set, there is a
                        // single "感情质量" row.
                        LqStarCard(
                            tabTitle = "配偶分析",
                            analysisType = spouse.data?.analysisType,
                            dayMaster = spouse.data?.dayMaster,
                            starElement = spouse.data?.spouseStarElement,
                            personalReading = spouse.data?.selfAnalysis,
                            overallEvaluation = spouse.data?.overallEvaluation,
                            // 总体评价中的非空字段映射成 (标签, 值) 列表
                            evaluationRows = spouse.data?.overallEvaluation?.let { oe ->
                                listOfNotNull(
                                    oe.spouseQuality?.let { "配偶品质" to it },
                                    oe.relationshipQuality?.let { "感情质量" to it },
                                )
                            } ?: emptyList(),
                            marriageTime = spouse.data?.dayunGraveAnalysis,
                            cycleProsperity = null,
                            charmAssessment = spouse.data?.femalePoetry,
                            uniquenessAnalysis = spouse.data?.spouseStarUniqueness,
                            antidoteAnalysis = spouse.data?.spouseStarDiaoHou,
                            relationshipSummary = spouse.data?.loveMarriageSummary,
                            strengthFlags = spouse.data?.wealthStrengthFlags,
                            glyph = "配",
                            isLoading = spouse.isLoading,
                            error = spouse.error,
                            onRetry = {
                                scope.launch {
                                    // Like the children launcher, the spouse launcher takes the
                                    // selected gender; the mother launcher does not.
                                    launchPhase1Spouse(
                                        baziChart = baziChart,
                                        gson = gson,
                                        selectedGender = selectedGender,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        spouseState = spouseState,
                                    )
                                }
                            }
                        )
                        // A divider appears only when both neighbours count as rendered. If either
                        // one is empty, no line is drawn.
                        if (spouseRendered && motherRendered) LqModuleDivider()
                        // The mother card passes null for `analysisType`. It fills `marriageTime`
                        // from its own `dayunGraveAnalysis` and builds at most two evaluation
                        // rows.
                        LqStarCard(
                            tabTitle = "母亲缘分",
                            analysisType = null,
                            dayMaster = mother.data?.dayMaster,
                            starElement = mother.data?.sealStarElement,
                            personalReading = mother.data?.sealStarAnalysis,
                            overallEvaluation = mother.data?.overallEvaluation,
                            evaluationRows = mother.data?.overallEvaluation?.let { oe ->
                                listOfNotNull(
                                    oe.motherBondQuality?.let { "母子缘分" to it },
                                    oe.motherHealth?.let { "母亲健康" to it },
                                )
                            } ?: emptyList(),
                            marriageTime = mother.data?.dayunGraveAnalysis,
                            cycleProsperity = null,
                            glyph = "慈",
                            isLoading = mother.isLoading,
                            error = mother.error,
                            onRetry = {
                                scope.launch {
                                    // Retrying only reloads `motherState`; the other two modules
                                    // are left untouched.
                                    launchPhase1Mother(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        motherState = motherState,
                                    )
                                }
                            }
                        )
                        // The children card gets a divider if any card above it counted as
                        // rendered. For example, with spouse rendered, mother empty and children
                        // loading, exactly one divider appears, between spouse and children.
                        if ((spouseRendered || motherRendered) && childrenRendered) LqModuleDivider()
                        // Here the children card swaps the fields: `marriageTime` is null and
                        // `cycleProsperity` is filled in, and it can build up to three evaluation
                        // rows.
                        LqStarCard(
                            tabTitle = "子女分析",
                            analysisType = children.data?.analysisType,
                            dayMaster = children.data?.dayMaster,
                            starElement = children.data?.childrenStarElement,
                            personalReading = children.data?.selfAnalysis,
                            overallEvaluation = children.data?.overallEvaluation,
                            evaluationRows = children.data?.overallEvaluation?.let { oe ->
                                listOfNotNull(
                                    oe.childrenBond?.let { "子女缘分" to it },
                                    oe.childrenAbility?.let { "子女能力" to it },
                                    oe.childrenCount?.let { "子女数量" to it },
                                )
                            } ?: emptyList(),
                            marriageTime = null,
                            cycleProsperity = children.data?.dayunProsperAnalysis,
                            childrenSummary = children.data?.childrenSummary,
                            glyph = "嗣",
                            isLoading = children.isLoading,
                            error = children.error,
                            onRetry = {
                                scope.launch {
                                    // This launcher takes gender and writes only `childrenState`.
                                    launchPhase1Children(
                                        baziChart = baziChart,
                                        gson = gson,
                                        selectedGender = selectedGender,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        childrenState = childrenState,
                                    )
                                }
                            }
                        )
                    }
                }
                // A single diaohou card is drawn, and it is not counted by the tab-1 failure
                // banner.
                3 -> {
                    // 调候建议
                    Column(Modifier.fillMaxWidth()) {
                        // The card gets the holder's data, loading and error values in the same
                        // shape as the tab-1 sections.
                        DiaohouCard(
                            data = diaohouState.value.data,
                            isLoading = diaohouState.value.isLoading,
                            error = diaohouState.value.error,
                            onRetry = {
                                scope.launch {
                                    // This launcher takes the chart, the corrected birth and the
                                    // birth date but no gender or birth time, and writes only
                                    // `diaohouState`.
                                    launchPhase1Diaohouqing(
                                        baziChart = baziChart,
                                        gson = gson,
                                        correctedBirthState = correctedBirth,
                                        birthDateState = birthDate,
                                        diaohouState = diaohouState,
                                    )
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/*
 * Builds the result page of a question divination as one Compose column, reading every value from
 * MutableState holders supplied by the caller, so any write to them elsewhere recomposes the page.
 * It shows the hexagram first, then the reading, the fortunes for the seven categories, the
 * judgment text and the six lines. These sections appear only while a current hexagram exists.
 * Next come the line-progress analysis states, the timing section, the action buttons and a
 * disclaimer. The question text is classified into a fortune category, and that category drives
 * which fortune is highlighted, the timing section's match and which disclaimer is shown.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.YaoProgressData
import com.evvorio.app.data.YiguaCooldownManager
import com.evvorio.app.presentation.ui.components.InkButtonBronze
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonWide
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * Holds no state of its own; each constructor parameter is either a shared MutableState that this
 * class reads or writes through child actions, or a callback that hands control back to the caller
 * for navigation and reset.
 */
class QuestionFortuneResultContent(
    private val sectionAnchor: (String) -> Modifier,
    private val currentHexagram: MutableState<IChingHexagram?>,
    private val completeHexagramResult: androidx.compose.runtime.MutableState<CompleteHexagramData?>,
    private val questionText: MutableState<String>,
    private val yaoProgressLoading: MutableState<Boolean>,
    private val yaoProgressData: MutableState<YaoProgressData?>,
    private val yaoProgressError: MutableState<String?>,
    private val saveError: MutableState<String?>,
    private val showRemarkDialog: MutableState<Boolean>,
    private val cooldownState: YiguaCooldownManager.CooldownState,
    private val resetToEntrance: () -> Unit,
    private val context: Context,
    private val onNavigateToLogin: () -> Unit,
    private val onNavigateToChat: (String) -> Unit,
    private val lastAskDeepTapMs: MutableState<Long>,
    private val saveSuccess: MutableState<Boolean>,
    private val isSaving: MutableState<Boolean>
) {
@Composable
fun AnimatedVisibilityScope.Content() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 卦象展示
        currentHexagram.value?.let { hexagram ->
            val inkColors = InkWashTheme.colors

            // Every sectionAnchor key used here ("gua", "jiedu", "liuyao", "fazhan", "zeji") is a
            // plain string passed to the caller's function, so a renamed key must be changed on
            // both sides.
            Box(modifier = Modifier.fillMaxWidth().then(sectionAnchor("gua")), contentAlignment = Alignment.Center) {
                HexagramDisplay(
                    hexagram = hexagram,
                    // 标注当前动爻
                    movingLine = completeHexagramResult.value?.movingYaoPosition
                )
            }

            // 卦象解读与万事吉凶
            completeHexagramResult.value?.let { completeResult ->
                Spacer(modifier = Modifier.height(24.dp))
                InkDivider(style = InkDividerStyle.YinYao)
                Spacer(modifier = Modifier.height(16.dp))

                InkDetailSectionHeader(title = "卦象解读", accentColor = inkColors.bronze, modifier = Modifier.then(sectionAnchor("jiedu")))
                Spacer(modifier = Modifier.height(12.dp))

                InkCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    HexagramReadingCardContent(completeResult, inkColors)
                }

                // This fixed list sets the order of the fortune grid, and a fortunes map entry
                // whose key is not one of these seven is never rendered.
                val categories = listOf("功名", "营商", "家宅", "婚姻", "疾病", "讼事", "六甲")
                val fortunes = completeResult.hexagram.fortunes
                // A null or empty fortunes map skips the whole fortune section, including its
                // header.
                if (!fortunes.isNullOrEmpty()) {
                    Spacer(modifier = Modifier.height(24.dp))
                    InkDivider(style = InkDividerStyle.YinYao)
                    Spacer(modifier = Modifier.height(16.dp))

                    // 先高亮与问题方向对应的运势，再列出其余方向；问题未能归类时只显示网格
                    InkDetailSectionHeader(
                        title = "万事吉凶",
                        tag = classifyQuestionToFortune(questionText.value)?.let { "问·$it" },
                        accentColor = InkWashTheme.colors.cinnabar
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // The category is used as a map key; a null result means no hero card, and a
                    // category missing from the map also gives no hero.
                    val proposition = classifyQuestionToFortune(questionText.value)
                    val hero = proposition?.let { fortunes[it] }
                    if (hero != null) {
                        FortuneItemHero(
                            category = hero.category,
                            fortune = hero.fortune,
                            interpretation = hero.interpretation,
                            question = questionText.value
                        )
                        Spacer(modifier = Modifier.height(14.dp))
                    }

                    // Removes the hero's category so it is not shown twice, and mapNotNull drops
                    // categories with no entry. For example, with all seven present and "婚姻" as
                    // the hero, six remain and form three full rows; with no hero, seven remain
                    // and give four rows, the last holding one item.
                    val remaining = categories
                        .filter { it != proposition }
                        .mapNotNull { fortunes[it] }

                    // 两两分组渲染（剩余方向），最后单条独占半行
                    remaining.chunked(2).forEach { rowItems ->
                        Row(
                            modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowItems.forEach { f ->
                                FortuneItem(
                                    category = f.category,
                                    fortune = f.fortune,
                                    interpretation = f.interpretation,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                            // A single leftover item gets a weighted spacer beside it, so the item
                            // keeps half the row width instead of stretching across the full row.
                            if (rowItems.size == 1) Spacer(modifier = Modifier.weight(1f))
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(modifier = Modifier.height(16.dp))
            // Unlike the reading and fortunes, the judgment section depends only on the current
            // hexagram, so it renders even before the complete result arrives.
            InkDetailSectionHeader(title = "卦辞", accentColor = inkColors.info)
            Spacer(modifier = Modifier.height(12.dp))

            InkCard(
                modifier = Modifier.fillMaxWidth()
            ) {
                HexagramJudgmentCardContent(inkColors, hexagram)
            }

            // 六爻详解
            Spacer(modifier = Modifier.height(24.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(modifier = Modifier.height(16.dp))

                // 有动爻时在标题旁标注其位置
                val liuyaoBadge = completeHexagramResult.value?.movingYaoPosition?.let { pos ->
                    val yaoName = when(pos) {
                        1 -> "初爻"
                        2 -> "二爻"
                        3 -> "三爻"
                        4 -> "四爻"
                        5 -> "五爻"
                        6 -> "上爻"
                        else -> "第${pos}爻"
                    }
                    "动爻：$yaoName"
                }
                InkDetailSectionHeader(title = "六爻详解", tag = liuyaoBadge, accentColor = inkColors.paperNew, modifier = Modifier.then(sectionAnchor("liuyao")))
                Spacer(modifier = Modifier.height(12.dp))

                InkCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // Receives the state holder itself rather than its value, so the card reads
                    // the complete result on its own.
                    SixYaoDetailCardContent(hexagram, completeHexagramResult)
                }
        }

        // 六爻进度加载 / 错误
        if (yaoProgressLoading.value || yaoProgressData.value != null || yaoProgressError.value != null) {
            Spacer(modifier = Modifier.height(24.dp))
            InkDivider(style = InkDividerStyle.YinYao)
            Spacer(modifier = Modifier.height(16.dp))
        }

        // The loading card does not check whether data or an error is already present, so it can
        // appear above the data card while a reload runs.
        if (yaoProgressLoading.value) {
            InkCard(modifier = Modifier.fillMaxWidth()) { LoadingCardContent() }
        }

        // An error is shown only when nothing is loading and no data exists; stale data takes
        // precedence over a newer error message.
        if (!yaoProgressLoading.value && yaoProgressData.value == null && yaoProgressError.value != null) {
            InkCard(modifier = Modifier.fillMaxWidth()) { YaoProgressErrorContent(yaoProgressError) }
        }

        // 六爻进度数据
        yaoProgressData.value?.let { yaoData ->
            val yaoAnalyses = yaoData.yaoAnalyses
            val inkColors = InkWashTheme.colors
            // The analysis section's inkColors is read again here because the earlier value is
            // scoped to the hexagram block, which may not have run.
            InkDetailSectionHeader(title = "卦象发展解析", accentColor = inkColors.info, modifier = Modifier.then(sectionAnchor("fazhan")))
            Spacer(modifier = Modifier.height(12.dp))

            InkCard(modifier = Modifier.fillMaxWidth()) {
                YaoProgressCardContent(yaoData, inkColors, yaoAnalyses)
            }

            // 深度分析
                if (!yaoData.overallAdvice.isNullOrEmpty()) {
                    Spacer(modifier = Modifier.height(16.dp))
                    InkDivider(style = InkDividerStyle.YinYao)
                    Spacer(modifier = Modifier.height(12.dp))

                    InkDetailSectionHeader(title = "深度分析", accentColor = inkColors.bronze)
                    Spacer(modifier = Modifier.height(10.dp))

                        // Advice is grouped by exact level string; items whose level is anything
                        // other than these three values are never shown. Each group keeps its
                        // original relative order.
                        val primary = yaoData.overallAdvice!!.filter { it.level == "primary" }
                        val secondary = yaoData.overallAdvice!!.filter { it.level == "secondary" }
                        val extended = yaoData.overallAdvice!!.filter { it.level == "extended" }

                        // Primary advice is drawn in cinnabar and bold, and the following groups
                        // use bronze and then a weathered paper tone. This gives a visual ranking
                        // of importance.
                        primary.forEach { item ->
                            YaoAdviceCard(item = item, color = inkColors.cinnabar, bold = true)
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        if (secondary.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            secondary.forEach { item ->
                                YaoAdviceCard(item = item, color = inkColors.bronze, bold = false)
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                        if (extended.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(4.dp))
                            extended.forEach { item ->
                                YaoAdviceCard(item = item, color = inkColors.paperWeathered, bold = false)
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                }

            Spacer(modifier = Modifier.height(16.dp))
        }

        // 宜忌分区
        Spacer(modifier = Modifier.height(24.dp))
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(modifier = Modifier.height(16.dp))

        // Receives the same classification as the fortune section, or null when the question fits
        // no category.
        BestTimingSection(
            matchedCategory = classifyQuestionToFortune(questionText.value),
            modifier = Modifier.then(sectionAnchor("zeji")),
        )

        Spacer(modifier = Modifier.height(8.dp))
        InkDivider(style = InkDividerStyle.YinYao)
        Spacer(modifier = Modifier.height(16.dp))

        // 操作按钮
        Column(horizontalAlignment = Alignment.Start) {
            // With no current hexagram there is nothing to ask about, so the deep-question button
            // is disabled. Its action is built from the same shared states it reads.
            val hasHexagram = currentHexagram.value != null

            InkButtonBronze(
                text = "追问深议",
                onClick = AskDeepAction(
    context = context,
    onNavigateToLogin = onNavigateToLogin,
    onNavigateToChat = onNavigateToChat,
    lastAskDeepTapMs = lastAskDeepTapMs,
    currentHexagram = currentHexagram,
    completeHexagramResult = completeHexagramResult,
    yaoProgressData = yaoProgressData,
    questionText = questionText,
),
                modifier = Modifier.fillMaxWidth(),
                // 无卦象时没有可追问的内容
                enabled = hasHexagram,
                true,
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The label switches once saveSuccess is true, and the same flag keeps the button
            // disabled afterwards.
            val saveButtonText = if (saveSuccess.value) "已封存" else "封存此卦"
            // 封存中或已封存时不可再点
            InkButtonWide(
                text = saveButtonText,
                onClick = remember(saveError, showRemarkDialog) { SaveRemarkAction(
    saveError = saveError,
    showRemarkDialog = showRemarkDialog,
) },
                enabled = !isSaving.value && !saveSuccess.value,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(modifier = Modifier.height(12.dp))

            // 冷却中显示提示条
            if (!cooldownState.allowed) {
                CooldownNoticeBar(cooldownState)
            }

            InkButtonSecondary(
                text = if (!cooldownState.allowed) "换一件事再问"
                else "再占一卦",
                onClick = resetToEntrance,
                modifier = Modifier.fillMaxWidth(),
            )

            // 保存状态提示
            if (isSaving.value) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    YaoLineLoader(size = YaoLoaderSize.SMALL, color = InkWashTheme.colors.success)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "封存中…",
                        color = InkWashTheme.colors.success,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Any non-null save error is shown under the buttons in cinnabar. Clearing it means
            // setting the state back to null.
            saveError.value?.let { error ->
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = error,
                    color = InkWashTheme.colors.cinnabar,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center
                )
            }
        }

        // 免责声明（按问题类别选择）
        Spacer(modifier = Modifier.height(24.dp))
        // Legal, illness and pregnancy categories get specific advice disclaimers, and every other
        // category or an unclassified question gets the general entertainment notice.
        val qt = classifyQuestionToFortune(questionText.value)
        val disclaimer = when (qt) {
            "讼事" -> "卦象仅供参考，不构成法律意见；涉法事宜请咨询执业律师"
            "疾病" -> "卦象仅供参考，不构成医疗建议；病情请以医生诊断为准，切勿延误就医"
            "六甲" -> "卦象仅供参考，不构成医疗建议；孕产事宜请遵医嘱"
            else -> "以上内容仅供娱乐参考，请理性看待，勿作决策依据"
        }
        InkDisclaimer(text = disclaimer)
    }
}

}

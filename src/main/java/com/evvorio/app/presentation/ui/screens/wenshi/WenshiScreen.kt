/*
 * Builds the 问事 screen, where a question starts an analysis and its readings are then shown,
 * saved, shared or followed up. Tapping 起卦问事 passes the question and the loaded profile to
 * WenshiViewModel, which owns the question, the calculating flag, the ritual phase, the results,
 * the selected tab and the save flags. While vm.isDangxiaCalculating is true, the screen shows a
 * phased loader and an abort button. When it turns false with results, the result block composes
 * and the page scrolls to it. Local remembered state holds the profile, the share-dialog and card
 * flags, the points banner and the measured scroll anchor. The action objects passed to the
 * buttons receive these states.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.app.Activity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvorio.app.data.UserProfile
import com.evvorio.app.presentation.ui.components.InkButtonPrimary
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonTertiary
import com.evvorio.app.presentation.ui.components.InkScoreBadge
import com.evvorio.app.presentation.ui.components.InkTextField
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay

/**
 * 问事：写下一问，八字、奇门与合参并起推演；结果分八字 / 奇门 / 情缘（感情类问题）三页，可封存、分享、追问。
 *
 * [prefill] fills the question when another screen (Fortune, Liuren) hands one over. [reselectSignal] grows on each
 * reselect of the divination tab and scrolls back to the top.
 */
@Composable
fun WenshiScreen(
    onNavigateToBazi: () -> Unit = {},
    onNavigateToChat: (String) -> Unit = {},
    onNavigateToLogin: () -> Unit = {},
    onNavigateToHistory: () -> Unit = {},
    onNavigateToZeri: () -> Unit = {},
    reselectSignal: Int = 0,
    prefill: String? = null,
) {
    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so the question and
    // results outlive recomposition and configuration changes.
    val vm: WenshiViewModel = viewModel()
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    // This is null when the context is not an Activity, and it is passed as-is to the share-card
    // action.
    val activity = context as? Activity
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Holds UserProfile.DEFAULT until the effect at the first LaunchedEffect replaces it, so an
    // analysis started before loading finishes gets the default profile.
    val profile = remember { mutableStateOf(UserProfile.DEFAULT) }
    // While true, the result block is drawn at 40% alpha. The flag is handed to WenshiResetAction,
    // which owns its timing.
    val resetting = remember { mutableStateOf(false) }
    val showShareDialog = remember { mutableStateOf(false) }
    val isGeneratingCard = remember { mutableStateOf(false) }
    // Non-null while the "+points" banner shows; the keyed effect below clears it two seconds
    // after each new event.
    val sharePointsEvent = remember { mutableStateOf<PointsEarnedEvent?>(null) }
    val lastFollowUpTapMs = remember { mutableLongStateOf(0L) }
    // -1 means the result block has not been measured yet. Otherwise it holds the block's y inside
    // the scrolling content, which is used as the post-run scroll target.
    val resultAnchorY = remember { mutableFloatStateOf(-1f) }
    // The modifier sits before verticalScroll, so this measures the visible viewport rather than
    // the full content height.
    val viewportHeightPx = remember { mutableFloatStateOf(0f) }
    // Separates a run that just ended from the initial false value, so opening the screen with
    // calculating already false never triggers the scroll.
    var wasCalculating by remember { mutableStateOf(false) }
    val calculating = vm.isDangxiaCalculating
    val showLove = vm.showLoveTab

    LaunchedEffect(Unit) { profile.value = loadWenshiProfile(context) }
    // Keyed on prefill, so each newly handed-over question fills the field once. Blank values are
    // ignored, and so are values arriving while a run is in progress.
    LaunchedEffect(prefill) { if (!prefill.isNullOrBlank() && !calculating) vm.updateQuestion(prefill) }
    // Zero is the starting value, so the first composition does not scroll; each later increment
    // does.
    LaunchedEffect(reselectSignal) { if (reselectSignal > 0) wenshiScrollToTop(scrollState) }
    // Reruns every time showLove flips, passing the new value and the view model to syncResultTab.
    LaunchedEffect(showLove) { syncResultTab(showLove, vm) }
    // Once a run ends with results, the page scrolls down to them.
    LaunchedEffect(calculating) {
        if (calculating) {
            wasCalculating = true
        } else if (wasCalculating) {
            wasCalculating = false
            // A run that ends without results leaves the scroll position unchanged.
            if (vm.hasResults) {
                // The result column only composes once calculating is false, so
                // waitForScrollSettle gets the anchor and viewport states before the anchor is
                // read.
                waitForScrollSettle(resultAnchorY, viewportHeightPx)
                // The anchor's y within the scrolled content is used directly as the scroll
                // offset. For example, an anchor at 640 px scrolls the page 640 px down, bringing
                // the block's top near the viewport top.
                scrollState.animateScrollTo(resultAnchorY.floatValue.toInt())
            }
        }
    }
    // The effect is keyed on the event's trigger, so a new event with a different trigger restarts
    // the two-second timer instead of inheriting the old one.
    sharePointsEvent.value?.let { event ->
        LaunchedEffect(event.trigger) {
            delay(2000)
            sharePointsEvent.value = null
        }
    }

    // A Box is used so that the points banner, drawn after the Column, overlays the bottom of the
    // scrolling content.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { viewportHeightPx.floatValue = it.size.height.toFloat() }
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "心有所疑，一事一问",
                color = colors.paperNew,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
            )
            InkTextField(
                value = vm.dangxiaQuestion,
                onValueChange = if (calculating) WenshiTextIgnorer else vm::updateQuestion,
                placeholder = "写下所问之事，如：今年适合换工作吗？",
                singleLine = false,
                minHeight = 88.dp,
                modifier = Modifier.fillMaxWidth(),
            )
            if (calculating) {
                // The caption swaps with RitualLoadingTransition whenever vm.ritualPhase changes.
                // Phases 1 to 3 have their own captions, and any other value shows the generic
                // 推演中….
                AnimatedContent(
                    targetState = vm.ritualPhase,
                    transitionSpec = { RitualLoadingTransition(this) },
                    label = "ritualPhase",
                ) { phase ->
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        YaoLineLoader()
                        Text(
                            when (phase) {
                                1 -> "静心凝神，默念所问"
                                2 -> "八字奇门，两盘并起"
                                3 -> "合参断事，落笔成文"
                                else -> "推演中…"
                            },
                            color = colors.paperAged,
                            fontFamily = inkKaiFamily,
                        )
                    }
                }
                InkButtonTertiary(text = "中止推演", onClick = WenshiAbortAction(vm))
            } else {
                // The profile is read at tap time, so the tap uses whatever profile.value holds at
                // that moment.
                InkButtonPrimary(
                    text = "起卦问事",
                    onClick = { vm.startDangxiaAnalysis(context, profile.value) },
                    fullWidth = true,
                )
            }
            // The error row shows whenever a message is set, whether or not a run is in progress,
            // and stays until 知道了 is tapped.
            vm.dangxiaErrorMessage?.let { msg ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(msg, color = colors.cinnabar, fontFamily = inkKaiFamily, modifier = Modifier.weight(1f))
                    InkButtonTertiary(text = "知道了", onClick = DismissDangxiaErrorAction(vm))
                }
            }
            // Earlier results are hidden during a new run, even though hasResults may still be
            // true.
            if (vm.hasResults && !calculating) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onGloballyPositioned { resultAnchorY.floatValue = it.positionInParent().y }
                        .alpha(if (resetting.value) 0.4f else 1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each part of the summary header is optional: the badge needs a score, and
                    // the agreement and cross-analysis lines appear only when present.
                    vm.combinedSummary?.let { s ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            s.overallScore?.let { InkScoreBadge(score = it.toString(), label = s.overallLevel) }
                            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                s.agreement?.let { Text("八字奇门：$it", color = colors.bronze, fontFamily = inkKaiFamily) }
                                s.crossAnalysis?.let { Text(it, color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily) }
                            }
                        }
                        // A suggested date adds a row that links to the 择日 screen. A null reason
                        // becomes an empty string, so only the date shows.
                        s.suggestedDate?.let { date ->
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(
                                    "宜行之日：$date ${s.suggestedDateReason.orEmpty()}",
                                    color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily,
                                    modifier = Modifier.weight(1f),
                                )
                                InkButtonTertiary(text = "择日", onClick = onNavigateToZeri)
                            }
                        }
                    }
                    // The tab row and the tab content read the same vm.selectedResultTab, so a tap
                    // in the row switches the content below it.
                    WenshiTabRow(vm, showLove)
                    WenshiTabColumn(vm.selectedResultTab, vm, colors, context, showLove, onNavigateToBazi, profile)
                    // The message is chosen by tab index: 0 gives the 八字 message, 2 the 情缘
                    // message, and any other index (in practice 1) the 奇门 message.
                    when (vm.selectedResultTab) {
                        0 -> vm.baziSaveMessage
                        2 -> vm.loveSaveMessage
                        else -> vm.qimenSaveMessage
                    }?.let { Text(it, color = colors.cinnabar, fontSize = 13.sp, fontFamily = inkKaiFamily) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Disabled while any one of the three save flags is set, whichever tab is
                        // showing.
                        InkButtonSecondary(
                            text = "封存",
                            onClick = WenshiSaveAction(vm, context),
                            enabled = !vm.isSavingBazi && !vm.isSavingQimen && !vm.isSavingLove,
                        )
                        // The label reads 生成中 and the button is disabled while isGeneratingCard is
                        // true. That flag is handed to WenshiShareCardAction.
                        InkButtonSecondary(
                            text = if (isGeneratingCard.value) "生成中" else "分享",
                            onClick = WenshiShowShareDialogAction(showShareDialog),
                            enabled = !isGeneratingCard.value,
                        )
                        // Enabled only once a combined summary exists. The handler receives the
                        // login and chat navigations and the last-tap-time state.
                        InkButtonPrimary(
                            text = "追问",
                            onClick = WenshiFollowUpTapHandler(context, vm, onNavigateToLogin, onNavigateToChat, lastFollowUpTapMs),
                            enabled = vm.combinedSummary != null,
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        InkButtonTertiary(text = "重新问事", onClick = WenshiResetAction(scope, resetting, scrollState, vm))
                        InkButtonTertiary(text = "历史卷宗", onClick = onNavigateToHistory)
                    }
                }
            }
        }
        // The banner is drawn after the Column in the Box, so it sits on top at the bottom center
        // and ignores the scroll position.
        sharePointsEvent.value?.let { event ->
            Text(
                "+${event.points} ${event.unit}",
                color = colors.cinnabar,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .background(colors.inkDense)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }

    // The 八字 and 姻缘 dialogs pass a null message, so SavedDialog shows its default 已存入历史卷宗 text.
    if (vm.showBaziSavedDialog) SavedDialog("八字卷宗已封存", null, DismissBaziSavedAction(vm), onNavigateToHistory)
    if (vm.showLoveSavedDialog) SavedDialog("姻缘卷宗已封存", null, DismissLoveSavedAction(vm), onNavigateToHistory)
    if (vm.showQimenSavedDialog) {
        // Only the 奇门 dialog shows the view model's save message as its body.
        SavedDialog("奇门局已封存", vm.qimenSaveMessage, WenshiDismissSavedDialogAction(vm), onNavigateToHistory)
    }
    // The share dialog offers a card or plain text. Dismissing it only closes it. Each choice
    // receives the points state, so a successful share can raise the banner.
    if (showShareDialog.value) {
        AlertDialog(
            onDismissRequest = { showShareDialog.value = false },
            title = { Text("分享问事", fontFamily = inkKaiFamily) },
            text = { Text("分享成功可得积分", fontFamily = inkKaiFamily) },
            confirmButton = {
                InkButtonTertiary(
                    text = "分享卡片",
                    onClick = WenshiShareCardAction(scope, showShareDialog, isGeneratingCard, activity, vm, context, sharePointsEvent),
                )
            },
            dismissButton = {
                InkButtonTertiary(text = "分享文字", onClick = WenshiShareTextAction(vm, context, showShareDialog, scope, sharePointsEvent))
            },
        )
    }
}

/** The result tabs; 情缘 fades in only for a love question. */
@Composable
private fun WenshiTabRow(vm: WenshiViewModel, showLove: Boolean) {
    val colors = InkWashTheme.colors
    // Animates from 0 to 1 when showLove becomes true. WenshiTabAlpha applies the value only to
    // index 2, so the 情缘 tab fades in.
    val loveTabWeight = animateFloatAsState(if (showLove) 1f else 0f, label = "loveTab")
    // When showLove is false the third label is dropped from the list, so the love tab disappears
    // at once and only its appearance is animated.
    val labels = if (showLove) listOf("八字", "奇门", "情缘") else listOf("八字", "奇门")
    Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        labels.forEachIndexed { index, label ->
            val selected = vm.selectedResultTab == index
            // Each tab has its own underline animation, so the old underline fades out while the
            // new one fades in.
            val underlineAlpha = animateFloatAsState(if (selected) 1f else 0f, label = "tabUnderline")
            Column(
                modifier = Modifier
                    .graphicsLayer(WenshiTabAlpha(index, loveTabWeight))
                    .clickable(onClick = WenshiSelectTabAction(vm, index)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(label, color = if (selected) colors.paperNew else colors.paperWeathered, fontFamily = inkKaiFamily)
                Box(
                    modifier = Modifier
                        .width(24.dp)
                        .height(2.dp)
                        .graphicsLayer(WenshiUnderlineAlpha(underlineAlpha))
                        .background(colors.cinnabar),
                )
            }
        }
    }
}

/** A reading was sealed: close, or go to the history where it now stands. */
@Composable
private fun SavedDialog(title: String, message: String?, onDismiss: () -> Unit, onNavigateToHistory: () -> Unit) {
    // Both buttons call onDismiss, and the request to close the dialog does too, so the caller's
    // flag is cleared on every path.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontFamily = inkKaiFamily) },
        text = { Text(message ?: "已存入历史卷宗", fontFamily = inkKaiFamily) },
        confirmButton = { InkButtonTertiary(text = "知道了", onClick = onDismiss) },
        dismissButton = {
            InkButtonTertiary(text = "查看卷宗", onClick = {
                onDismiss()
                onNavigateToHistory()
            })
        },
    )
}

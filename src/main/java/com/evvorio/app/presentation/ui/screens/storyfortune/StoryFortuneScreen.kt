/*
 * Builds a fortune-stick drawing screen in Jetpack Compose: the user types an optional question
 * and shakes a stick tube, and the screen then swaps its draw section for a result card that can
 * be saved or redrawn. All screen state lives in remembered MutableState holders inside
 * StoryFortuneScreen. The same holders are handed to top-level functions that post to the lingqian
 * draw and record-save endpoints with OkHttp on Dispatchers.IO, and those functions write the
 * outcomes back on Dispatchers.Main. drawLingqian clears the old result and errors, marks the
 * screen as drawing, and then either passes a successful response to ApplyDrawResultAction or
 * reports an error. A LaunchedEffect waits for the pendingApiDone flag, pauses one to three
 * seconds, opens the result view and records the draw with LingqianCooldownManager. Cooldown is
 * checked again whenever the question, the result view or a once-per-second tick changes, and it
 * gates both the tube and the redraw button.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.gson.Gson
import com.evvorio.app.data.AppConfig
import com.evvorio.app.data.LingqianCooldownManager
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.BrushStrokeUnderline
import com.evvorio.app.presentation.ui.components.InkButtonBronze
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkButtonWide
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.components.QianReveal
import com.evvorio.app.presentation.ui.components.QianTubeRitual
import com.evvorio.app.presentation.ui.components.LotusDecoration
import com.evvorio.app.presentation.ui.components.RuyiDecoration
import com.evvorio.app.presentation.ui.components.KeyFretDecoration
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.enums.LingqianType
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.compose.foundation.clickable
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.evvorio.app.presentation.ui.components.BrushDot

/**
 * Screen entry point. onNavigateToHome defaults to onNavigateBack, so a caller that supplies only
 * the back action still gets a working home button. reselectSignal is a counter the caller raises
 * to ask for a scroll to the top; its default of 0 asks for nothing.
 */
@Composable
fun StoryFortuneScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit = {},
    onNavigateToHome: () -> Unit = onNavigateBack,
    onNavigateToHistory: () -> Unit = {},
    reselectSignal: Int = 0
) {
    // colors and dimensions come from the app theme and are read on each recomposition, so a theme
    // change restyles the whole screen.
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    // context is handed to LingqianCooldownManager, TokenManager and the draw and record actions;
    // all of them take it per call rather than storing their own.
    val context = LocalContext.current
    // One scroll state is shared by the scrolling Column, the reselect effect and the result
    // effect, so both effects move the same content.
    val scrollState = rememberScrollState()
    // Work launched in this scope is cancelled when the screen leaves composition, and that
    // cancellation also stops a draw or save still in flight.
    val coroutineScope = rememberCoroutineScope()

    // Re-select scrolls to top
    LaunchedEffect(reselectSignal) {
        // The effect restarts each time the value changes, so each new value above 0 scrolls once,
        // and the initial 0 is skipped so that opening the screen does not animate.
        if (reselectSignal > 0) {
            scrollState.animateScrollTo(0)
        }
    }

    // The draw and save actions below take these state holders, so the holders are named and the
    // screen reads and writes them through the delegates.
    val isDrawingState = remember { mutableStateOf(false) }
    var isDrawing by isDrawingState
    val showResultState = remember { mutableStateOf(false) }
    var showResult by showResultState
    // Holds the last successful draw. The tube reveal, the result card and the save request all
    // read it. The redraw button leaves it set, so the tube still shows the previous stick until
    // drawLingqian clears it.
    val drawnLingqianState = remember { mutableStateOf<LingqianApiResult?>(null) }
    var drawnLingqian by drawnLingqianState
    // drawError belongs to a failed draw that has nothing to fall back on and shows in the draw
    // section. redrawError belongs to a failed redraw and shows in the result view next to the
    // restored previous result.
    val drawErrorState = remember { mutableStateOf<String?>(null) }
    var drawError by drawErrorState
    val redrawErrorState = remember { mutableStateOf<String?>(null) }
    var redrawError by redrawErrorState
    // drawLingqian sets this to false when a request starts, and the effect keyed on it below
    // turns a later true value into the result view.
    val pendingApiDoneState = remember { mutableStateOf(false) }
    var pendingApiDone by pendingApiDoneState
    val questionState = remember { mutableStateOf("") }
    var question by questionState
    val isShakingState = remember { mutableStateOf(false) }
    var isShaking by isShakingState
    // Here drawerTick is only read, as the tube's drawnCount; its holder is also passed to
    // RecordDrawAction.
    val drawerTickState = remember { mutableIntStateOf(0) }
    var drawerTick by drawerTickState
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState
    val showSaveSuccessState = remember { mutableStateOf(false) }
    var showSaveSuccess by showSaveSuccessState
    val saveErrorState = remember { mutableStateOf<String?>(null) }
    var saveError by saveErrorState
    // These two flags are plain delegated state because no action outside this composable needs
    // them; both sections start collapsed.
    var expandIntro by remember { mutableStateOf(false) }
    var expandHistory by remember { mutableStateOf(false) }
    // Raising this forces a new cooldown check. The once-per-second loop raises it while cooldown
    // blocks, and the reveal effect raises it right after a draw is recorded.
    val cooldownTickState = remember { mutableIntStateOf(0) }
    var cooldownTick by cooldownTickState

    // remember with keys runs the check again only when the question, the tick or the result view
    // changes. While the result view shows, the typed question is ignored and an empty one is
    // checked instead, so the redraw gate does not depend on the question behind the shown result.
    val cooldownState = remember(question, cooldownTick, showResult) {
        if (showResult) {
            LingqianCooldownManager.check(context, "")
        } else {
            LingqianCooldownManager.check(context, question)
        }
    }
    // Only this Boolean, not the whole cooldown object, keys the polling effect below, so that
    // effect restarts exactly when permission flips.
    val canStartDraw = cooldownState.allowed

    // cooldownState is captured when the effect starts and never changes inside the loop, so a
    // blocked state keeps looping and raises cooldownTick every second. Each raise recomputes
    // cooldownState; while it stays blocked, the keys do not change and the loop goes on. Once a
    // check allows, canStartDraw flips, the effect is cancelled and restarted, and the newly
    // captured state skips the loop. Typing restarts the effect through the question key.
    LaunchedEffect(canStartDraw, question) {
        while (!cooldownState.allowed) {
            delay(1000)
            cooldownTick++
        }
    }

    // The shared client and a single Gson instance are remembered, so recompositions reuse them;
    // both are passed into the draw and save actions.
    val httpClient = remember { NetworkClient.client }
    val gson = remember { Gson() }

    // Once the API has answered and the tube is no longer shaking, reveal the result after a short random pause
    LaunchedEffect(pendingApiDone) {
        // The effect is keyed only on pendingApiDone, so it runs again when that flag changes and
        // not when isDrawing or isShaking change. If the tube is still shaking when the flag turns
        // true, this pass does nothing.
        if (pendingApiDone && isDrawing && !isShaking) {
            // Math.random() returns a value in [0, 1), so the pause is 1000 to 2999 ms; for
            // example, 0.25 gives 500 + 1000 = 1500 ms.
            val finishDelay = (Math.random() * 2000).toLong() + 1000L
            delay(finishDelay)
            // The result view opens and the flag resets in the same step. The reset restarts this
            // effect, but its condition is false by then.
            isDrawing = false
            showResult = true
            pendingApiDone = false
            // The draw is recorded only after the result is showing, under the question still held
            // in the field. The tick raise that follows makes cooldownState run its check again
            // after the recording.
            LingqianCooldownManager.recordDraw(context, question)
            cooldownTick++
        }
    }

    // Auto-scroll to top when result is shown
    LaunchedEffect(showResult) {
        if (showResult) {
            // Brings the result card into view from wherever the draw section had been scrolled.
            scrollState.animateScrollTo(0)
        }
    }

    // The outer Box fills the screen, and everything scrolls inside the Column, which has
    // horizontal screen padding and no vertical padding.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = dimensions.screenPadding, vertical = 0.dp)
        ) {
            Spacer(modifier = Modifier.height(16.dp))

            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // In the result view, back returns to the draw section and drops the shown result
                // and save feedback instead of leaving the screen; the typed question is kept.
                IconButton(onClick = {
                    if (showResult) {
                        showResult = false
                        drawnLingqian = null
                        showSaveSuccess = false
                        saveError = null
                    } else {
                        onNavigateBack()
                    }
                }) {
                    Icon(
                        painter = painterResource(id = InkIcons.arrowBack),
                        contentDescription = "返回",
                        tint = colors.paperNew
                    )
                }
                // weight(1f) lets the title take all the width the back button leaves, which pins
                // the lotus to the right end.
                Text(
                    text = "故事问卦",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontFamily = inkKaiFamily,
                        letterSpacing = 2.sp
                    ),
                    fontWeight = FontWeight.Bold,
                    color = colors.bronze,
                    modifier = Modifier.weight(1f)
                )
                // Lotus decoration
                LotusDecoration(
                    color = colors.cinnabar,
                    size = 28.dp
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Draw section
            AnimatedVisibility(
                visible = !showResult,
                enter = fadeIn(tween(400, easing = EaseOutCubic)) + expandVertically(tween(400, easing = EaseOutCubic), expandFrom = Alignment.Top),
                exit = fadeOut(tween(300, easing = EaseInCubic)) + shrinkVertically(tween(450, easing = EaseInCubic), shrinkTowards = Alignment.Top)
            ) {
                // The enclosing AnimatedVisibility collapses this section upward when a result
                // shows. Its fade ends at 300 ms while the shrink runs 450 ms, so the content is
                // gone before the height finishes closing.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "相信文脉的传承，诚心摇动签筒",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontFamily = inkKaiFamily
                        ),
                        color = colors.paperAged
                    )
                    // The tube comes next. It accepts shakes only while cooldown allows and no
                    // draw is running. Its reveal stays null until drawnLingqian holds a result,
                    // and it reports waiting only while a draw runs with the tube shaking. Both
                    // callbacks are action objects built over the same holders the screen reads.
                    Spacer(modifier = Modifier.height(8.dp))

                    // Qian tube ritual
                    QianTubeRitual(
                        label = "诚心摇签",
                        drawnCount = drawerTick,
                        enabled = canStartDraw && !isDrawing,
                        reveal = drawnLingqian?.let { QianReveal(title = it.lingqian.fortuneLevelChinese, subtitle = it.lingqian.signNumber) },
                        isWaitingResult = isDrawing && isShaking,
                        // Releasing the shaken tube draws a stick; the revealed stick then shows the result.
                        onShakeRelease = DrawLingqianAction(
                            isShakingState, questionState, context, coroutineScope, drawnLingqianState, isDrawingState,
                            showResultState, drawErrorState, redrawErrorState, pendingApiDoneState, gson, httpClient
                        ),
                        onRevealDone = RecordDrawAction(
                            context, isShakingState, drawerTickState, isDrawingState, pendingApiDoneState, questionState,
                            cooldownTickState, showResultState
                        ),
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Question input
                    if (!isDrawing) {
                    // The field exists only while no draw runs, so the question cannot be edited
                    // mid-request. Each edit changes the cooldown key, which reruns the check and
                    // restarts the polling effect.
                    OutlinedTextField(
                        value = question,
                        onValueChange = { question = it },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily, color = colors.paperNew),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = colors.cinnabar.copy(alpha = 0.6f),
                            unfocusedBorderColor = colors.inkWash.copy(alpha = 0.3f),
                            cursorColor = colors.cinnabar,
                            focusedContainerColor = colors.inkDense,
                            unfocusedContainerColor = colors.inkDense
                        ),
                        shape = RoundedCornerShape(2.dp),
                        singleLine = true,
                        placeholder = {
                            Text(
                                text = "卦题",
                                color = colors.cinnabar
                            )
                        }
                    )

                    // While cooldown blocks, its reason shows under the field. It disappears on
                    // the first recomposition after a check allows.
                    if (!cooldownState.allowed) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = cooldownState.reason,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = inkKaiFamily
                            ),
                            color = colors.cinnabar,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center
                        )
                    }
                    } else if (!isShaking) {
                        // Pulsing status while drawing and the tube is not shaking
                        val alpha by rememberInfiniteTransition(label = "drawing").animateFloat(
                            initialValue = 0.5f,
                            targetValue = 1f,
                            animationSpec = infiniteRepeatable(
                                animation = tween(500),
                                repeatMode = RepeatMode.Reverse
                            ),
                            label = "drawingAlpha"
                        )
                        // Shown once a draw is running and the tube has stopped shaking, while the
                        // screen waits for the result. The alpha runs from 0.5 to 1 in 500 ms and
                        // back, one full pulse per second.
                        Text(
                            text = "求签中…",
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                            color = colors.cinnabar.copy(alpha = alpha)
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Draw error with retry
                    drawError?.let { error ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(1.dp, colors.cinnabar.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                                .background(colors.inkDense, RoundedCornerShape(2.dp))
                                .padding(16.dp)
                        ) {
                            // This card appears when drawLingqianOnFailure reports a first draw,
                            // or a redraw with no kept result, as failed.
                            Text(
                                text = "提示",
                                style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
                                color = colors.cinnabar,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = error,
                                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                                color = colors.paperAged
                            )
                            Spacer(modifier = Modifier.height(12.dp))
                            // Retry only clears both errors, which hides this card; a new draw
                            // still has to start from the tube.
                            InkButtonSecondary(
                                text = "重试",
                                onClick = { drawError = null; redrawError = null }
                            )
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    // Tips
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
                            .background(colors.inkDense, RoundedCornerShape(2.dp))
                            .padding(16.dp)
                    ) {
                        Text(
                            text = "抽签须知",
                            style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
                            color = colors.cinnabar,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "1. 心中默念所求之事\n" +
                                   "2. 诚心诚意摇动签筒\n" +
                                   "3. 待签筒中有一签跌落即为所求",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                            color = colors.paperAged
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // History entry
                    InkButtonSecondary(
                        text = "查看签簿",
                        onClick = onNavigateToHistory,
                        fullWidth = true
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Expandable sections, collapsed by default
                    ExpandableSectionHeader(
                        title = "简介",
                        expanded = expandIntro,
                        accent = colors.cinnabar,
                        onToggle = { expandIntro = !expandIntro }
                    )
                    // Uses the default enter and exit transitions; the header above flips the
                    // flag.
                    AnimatedVisibility(visible = expandIntro) {
                        Text(
                            text = "选择所问之事，摇动签筒，观其签文。",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                            color = colors.paperAged
                        )
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    ExpandableSectionHeader(
                        title = "渊源与历史",
                        expanded = expandHistory,
                        accent = colors.bronze,
                        onToggle = { expandHistory = !expandHistory }
                    )
                    AnimatedVisibility(visible = expandHistory) {
                        Text(
                            text = "渊源与历史说明。",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                            color = colors.paperAged
                        )
                    }
                }
            }

            // Result section
            AnimatedVisibility(
                visible = showResult,
                enter = fadeIn(tween(650, 120, EaseOutCubic)) + slideInVertically(tween(650, 120, EaseOutCubic)) { it / 4 } + scaleIn(tween(650, 120, EaseOutCubic), initialScale = 0.98f),
                exit = fadeOut(tween(300, easing = EaseInCubic)) + shrinkVertically(tween(300, easing = EaseInCubic), shrinkTowards = Alignment.Top)
            ) {
                // The section enters 120 ms after showResult turns true and runs for 650 ms. It
                // slides up from a quarter of its height (a block 400 px tall starts 100 px low)
                // while scaling up from 0.98. Content renders only while a result is held.
                drawnLingqian?.let { r ->
                    val lq = r.lingqian

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = "求得签文",
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                            color = colors.paperAged
                        )
                        // The card that follows has its own enter animation, with a 220 ms delay
                        // and 500 ms duration. It finishes at 720 ms, just before the section's
                        // own 770 ms.
                        Spacer(modifier = Modifier.height(24.dp))

                        // Qian card
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .animateEnterExit(
                                    enter = fadeIn(tween(500, 220, EaseOutCubic)) + slideInVertically(tween(500, 220, EaseOutCubic)) { it / 4 }
                                )
                                .border(1.dp, colors.cinnabar.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                                .background(colors.inkDense, RoundedCornerShape(2.dp))
                                .padding(16.dp)
                        ) {
                            // Sign number and fortune level
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // signNumber is shown exactly as the server sent it; the same
                                // value is the subtitle of the tube reveal.
                                Text(
                                    text = lq.signNumber,
                                    style = MaterialTheme.typography.titleLarge.copy(fontFamily = inkKaiFamily),
                                    color = colors.cinnabar,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                BrushStrokeUnderline(color = colors.cinnabar.copy(alpha = 0.4f))
                                Spacer(modifier = Modifier.height(12.dp))

                                // Maps the server's fortuneLevel code to a color. Two codes share
                                // the success color, one gets bronze and one weathered paper, and
                                // every other or unknown code falls to cinnabar.
                                val levelColor = when (lq.fortuneLevel) {
                                    "SHANGJI" -> colors.success
                                    "ZHONGJI" -> colors.bronze
                                    "SHANGSHANG" -> colors.success
                                    "ZHONGPING" -> colors.paperWeathered
                                    else -> colors.cinnabar
                                }
                                // fortuneLevelChinese is the same text the tube reveal uses as its
                                // title.
                                Text(
                                    text = lq.fortuneLevelChinese,
                                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                                    color = levelColor,
                                    fontWeight = FontWeight.Bold
                                )

                                Spacer(modifier = Modifier.height(16.dp))

                                // Sign text
                                Text(
                                    text = lq.signText,
                                    style = MaterialTheme.typography.titleLarge.copy(fontFamily = inkKaiFamily),
                                    color = colors.paperNew,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                            }

                            Spacer(modifier = Modifier.height(16.dp))
                            InkDivider(style = InkDividerStyle.YinYao)

                            // Interpretation — "解签" section
                            Spacer(modifier = Modifier.height(16.dp))
                            // Each result section is a ResultSectionLabel followed by its text,
                            // and a YinYao divider separates it from the next.
                            ResultSectionLabel(text = "解签", color = colors.cinnabar)
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = lq.interpretation,
                                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                                color = colors.paperAged,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Start
                            )

                            Spacer(modifier = Modifier.height(16.dp))
                            InkDivider(style = InkDividerStyle.YinYao)

                            // Historical story + analysis — "典故" section
                            Spacer(modifier = Modifier.height(16.dp))
                            ResultSectionLabel(text = "典故", color = colors.bronze)
                            Spacer(modifier = Modifier.height(8.dp))
                            // historicalStory is set as a bold bronze heading line, with
                            // storyAnalysis below it as body text.
                            Text(
                                text = lq.historicalStory,
                                style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
                                color = colors.bronze,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Start
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = lq.storyAnalysis,
                                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                                color = colors.paperAged,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Start
                            )

                            Spacer(modifier = Modifier.height(16.dp))
                            InkDivider(style = InkDividerStyle.YinYao)

                            // Suggestions — "建议" section (ruyi decoration)
                            Spacer(modifier = Modifier.height(16.dp))
                            // The suggestion and scene cards are tinted with their accent at 5%
                            // alpha and bordered at 20%.
                            ResultSectionLabel(text = "建议", color = colors.success)
                            Spacer(modifier = Modifier.height(8.dp))

                            // Ruyi decorative suggestion card
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .border(1.dp, colors.success.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                                    .background(colors.success.copy(alpha = 0.05f), RoundedCornerShape(2.dp))
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                RuyiDecoration(
                                    color = colors.success,
                                    size = 14.dp
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // weight(1f) lets the suggestion wrap within the width left after
                                // the 14 dp mark and the 8 dp gap, instead of pushing past the
                                // row.
                                Text(
                                    text = lq.suggestions,
                                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
                                    color = colors.paperNew,
                                    modifier = Modifier.weight(1f)
                                )
                            }

                            Spacer(modifier = Modifier.height(12.dp))
                            ResultSectionLabel(text = "适用场景", color = colors.bronze)
                            Spacer(modifier = Modifier.height(8.dp))

                            // Key-shaped decorative scene card
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .border(1.dp, colors.bronze.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                                    .background(colors.bronze.copy(alpha = 0.05f), RoundedCornerShape(2.dp))
                                    .padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                KeyFretDecoration(
                                    color = colors.bronze,
                                    size = 14.dp
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = lq.applicableScenes,
                                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                                    color = colors.paperAged,
                                    modifier = Modifier.weight(1f)
                                )
                            }

                            Spacer(modifier = Modifier.height(12.dp))

                            // Question + type
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Question on left
                                if (r.question.isNotBlank()) {
                                    // Only a non-blank question is shown, cut to one line with an
                                    // ellipsis. A blank question is replaced by a weighted Spacer,
                                    // so the type label stays at the right edge either way.
                                    Text(
                                        text = "所求：${r.question}",
                                        style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                                        color = colors.paperWeathered,
                                        modifier = Modifier.weight(1f),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                } else Spacer(modifier = Modifier.weight(1f))
                                // Type on right
                                Text(
                                    text = lq.type,
                                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                                    color = colors.paperWeathered
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(24.dp))

                        // Save and navigation area
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(2.dp))
                                .background(colors.inkDense, RoundedCornerShape(2.dp))
                                .padding(horizontal = 16.dp, vertical = 12.dp)
                        ) {
                            // After a successful save, the confirmation replaces the button for as
                            // long as this result stays shown; back and redraw both reset the
                            // flag.
                            if (showSaveSuccess) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        painter = painterResource(id = InkIcons.check),
                                        contentDescription = null,
                                        modifier = Modifier.size(20.dp),
                                        tint = colors.success
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    Text(
                                        text = "已保存成功",
                                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                                        color = colors.success
                                    )
                                }
                            } else {
                                // The label switches and the button is disabled while isSaving is
                                // true, so further taps are ignored until the save ends.
                                InkButtonBronze(
                                    text = if (isSaving) "保存中…" else "保存此签",
                                    onClick = {
                                        // Records belong to an account: a guest logs in first.
                                        if (!TokenManager.isLoggedIn(context)) {
                                            onNavigateToLogin()
                                        } else {
                                            // Each tap builds a new action over the current state
                                            // holders and invokes it at once.
                                            SaveLingqianRecordAction(
                                                coroutineScope, drawnLingqianState, isSavingState, saveErrorState,
                                                showSaveSuccessState, gson, httpClient
                                            )()
                                        }
                                    },
                                    enabled = !isSaving,
                                    fullWidth = true
                                )
                            }
                            // saveError stays visible until a new save through saveLingqianRecord,
                            // back or redraw clears it.
                            saveError?.let { error ->
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = error,
                                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                                    color = colors.cinnabar,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                            }

                            // YangYao dividers separate the save area from the redraw block, and
                            // the redraw block from the navigation buttons.
                            InkDivider(
                                modifier = Modifier.padding(vertical = 10.dp),
                                style = InkDividerStyle.YangYao
                            )

                            // While the result view shows, cooldown was checked with an empty
                            // question, so this reason concerns a redraw and not the question
                            // behind the shown result.
                            if (!cooldownState.allowed) {
                                Text(
                                    text = cooldownState.reason,
                                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                                    color = colors.cinnabar,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                            }

                            // Set only by a failed redraw that restored the previous result;
                            // drawLingqian clears it when the next draw starts.
                            redrawError?.let { error ->
                                Text(
                                    text = error,
                                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                                    color = colors.cinnabar,
                                    modifier = Modifier.fillMaxWidth(),
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                            }

                            // Redraw, disabled during cooldown
                            InkButtonWide(
                                text = if (!cooldownState.allowed) "静候片刻" else "再求一签",
                                onClick = {
                                    showResult = false
                                    showSaveSuccess = false
                                    saveError = null
                                    question = ""
                                },
                                enabled = cooldownState.allowed
                            )

                            // The redraw button above returns to the draw section with an empty
                            // question but leaves drawnLingqian set. Clearing both showResult and
                            // question changes the cooldown keys, so the draw section opens with a
                            // new check.
                            InkDivider(
                                modifier = Modifier.padding(vertical = 10.dp),
                                style = InkDividerStyle.YangYao
                            )

                            // Both navigation buttons take weight(1f), so they split the row
                            // evenly around the 10 dp gap.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                InkButtonSecondary(
                                    text = "查看签簿",
                                    onClick = onNavigateToHistory,
                                    modifier = Modifier.weight(1f)
                                )
                                InkButtonSecondary(
                                    text = "返回首页",
                                    onClick = onNavigateToHome,
                                    modifier = Modifier.weight(1f)
                                )
                            }

                            Spacer(modifier = Modifier.height(12.dp))

                            // Disclaimer
                            InkDisclaimer()
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}


/**
 * These are thin accessors over the holders. Each get reads value, or intValue for
 * MutableIntState, and each set writes it. Writing a holder that composition has read schedules a
 * recomposition of its readers.
 */
fun getIsDrawing(state: MutableState<Boolean>): Boolean = state.value

fun setIsDrawing(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getShowResult(state: MutableState<Boolean>): Boolean = state.value

fun setShowResult(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getApiResult(state: MutableState<LingqianApiResult?>): LingqianApiResult? = state.value

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun getRedrawError(state: MutableState<String?>): String? = state.value

private fun getApiDone(state: MutableState<Boolean>): Boolean = state.value

fun setApiDone(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getDisplayError(state: MutableState<String?>): String? = state.value

private fun getTubeShaken(state: MutableState<Boolean>): Boolean = state.value

fun setTubeShaken(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getLingqianIndex(state: MutableIntState): Int = state.intValue

private fun getIsLoading(state: MutableState<Boolean>): Boolean = state.value

fun setIsLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getIsOpen(state: MutableState<Boolean>): Boolean = state.value

fun setIsOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getTitleText(state: MutableState<String?>): String? = state.value

fun getIsVisible(state: MutableState<Boolean>): Boolean = state.value

fun setIsVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getIsChecked(state: MutableState<Boolean>): Boolean = state.value

fun setIsChecked(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getSelectedIndex(state: MutableIntState): Int = state.intValue

/**
 * The private setters are the ones the draw, failure and save paths below use to write state back.
 */
private fun setApiResult(state: MutableState<LingqianApiResult?>, value: LingqianApiResult?) { state.value = value }

private fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun setRedrawError(state: MutableState<String?>, value: String?) { state.value = value }

private fun setIsSaving(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setSaveError(state: MutableState<String?>, value: String?) { state.value = value }

private fun setSaveSuccess(state: MutableState<Boolean>, value: Boolean) { state.value = value }

// ── 保存结果 ──

/** The record was saved: saving ends and the confirmation shows. */
private fun onSaveSuccess(isSaving: MutableState<Boolean>, saveSuccess: MutableState<Boolean>) {
    // Callers switch to Dispatchers.Main before calling this. Lowering isSaving and raising the
    // success flag happen in one step, so the confirmation replaces the button directly.
    setIsSaving(isSaving, false)
    setSaveSuccess(saveSuccess, true)
}

/** The server refused the save: its message is shown when the body had one. */
private fun onSaveFailure(response: LingqianApiResponse?, isSaving: MutableState<Boolean>, saveError: MutableState<String?>) {
    // A null response (no body, or a body that could not be parsed) and a response with no message
    // both fall back to the generic text.
    setIsSaving(isSaving, false)
    setSaveError(saveError, response?.message ?: "保存失败，请稍后重试")
}

/** The request did not reach the server. */
private fun onSaveIoException(e: IOException, isSaving: MutableState<Boolean>, saveError: MutableState<String?>) {
    // Like every save outcome, this lowers isSaving first, so the save button is enabled again for
    // a retry.
    setIsSaving(isSaving, false)
    setSaveError(saveError, ErrorCopy.network(e))
}

/** Any other failure, such as an unreadable body. */
private fun onSaveException(e: Exception, isSaving: MutableState<Boolean>, saveError: MutableState<String?>) {
    // Covers everything that is not an IOException, including failures while building the request.
    setIsSaving(isSaving, false)
    setSaveError(saveError, ErrorCopy.parse(e))
}

// ── 抽签函数 ──

internal fun drawLingqian(
    context: Context,
    scope: CoroutineScope,
    apiResult: MutableState<LingqianApiResult?>,
    isDrawing: MutableState<Boolean>,
    showResult: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    redrawError: MutableState<String?>,
    apiDone: MutableState<Boolean>,
    gson: Gson,
    client: OkHttpClient,
    tubeShaken: MutableState<Boolean>,
    question: String = "",
    withQuestion: Boolean = true,
    isRedraw: Boolean = false,
) {
    // withQuestion chooses whether cooldown is checked for the given question or for an empty one.
    // A blocked check returns before any state changes, so a rejected draw leaves the screen
    // exactly as it was.
    val cooldown = if (withQuestion) {
        LingqianCooldownManager.check(context, question)
    } else {
        LingqianCooldownManager.check(context, "")
    }
    if (!cooldown.allowed) return

    // 重新抽时保留上一张结果，失败后用它作为兜底
    val previousResult = getApiResult(apiResult)

    // These writes run on the caller's thread before the launch, so the UI enters the drawing
    // state at once. Resetting apiDone to false makes a later true a real change for the screen's
    // reveal effect.
    setIsDrawing(isDrawing, true)
    setShowResult(showResult, false)

    // Clearing the result also removes the tube reveal and, together with showResult false, the
    // result card until a new result arrives.
    setApiResult(apiResult, null)
    setErrorMessage(errorMessage, null)
    setRedrawError(redrawError, null)
    setApiDone(apiDone, false)

    // The blocking execute() call needs the IO dispatcher. If the scope is cancelled, the
    // coroutine ends and no result or error is written back.
    scope.launch(Dispatchers.IO) {
        // null once the result is shown; otherwise the message for drawLingqianOnFailure
        val message = try {
            // The draw type is picked at random for every request and does not depend on the
            // question; its displayName and the raw question make up the JSON body.
            val type = LingqianType.random()
            val bodyJson = gson.toJson(mapOf("type" to type.displayName, "question" to question))
            val body = bodyJson.toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url("${AppConfig.API_BASE_URL}/api/v1/lingqian/draw")
                .post(body)
                .build()
            // use closes the response on every path, including when the switch to Main inside it
            // suspends or throws.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    // Gson returns null for a null or empty body, and the safe calls below then
                    // route that case to the fallback message.
                    val json = response.body?.string()
                    val apiResponse = gson.fromJson(json, LingqianApiResponse::class.java)
                    // Success needs HTTP 2xx plus an envelope with code 200 and non-null data. For
                    // example, HTTP 200 with code 500 takes the envelope's message, or the
                    // fallback text when the envelope has none.
                    if (apiResponse?.code == 200 && apiResponse.data != null) {
                        withContext(Dispatchers.Main) {
                            // ApplyDrawResultAction is built and invoked at once on the main
                            // thread, with this coroutine scope as its argument.
                            ApplyDrawResultAction(apiResponse, apiDone, apiResult)(this)
                        }
                        null
                    } else {
                        apiResponse?.message ?: "数据暂时读不出来，请稍后重试"
                    }
                } else {
                    // For a non-2xx status, the text comes from ErrorCopy.http using the status
                    // code alone; the body is not read.
                    ErrorCopy.http(response.code)
                }
            }
        } catch (e: IOException) {
            // IOException is caught first because it is also an Exception, so connection failures
            // get different wording from parse and other errors.
            ErrorCopy.network(e)
        } catch (e: Exception) {
            ErrorCopy.parse(e)
        }
        // Only failures reach the fallback handler. A successful draw leaves isDrawing and the
        // result view to the screen's reveal effect.
        if (message != null) {
            drawLingqianOnFailure(
                isRedraw = isRedraw,
                previousResult = previousResult,
                isDrawing = isDrawing,
                apiDone = apiDone,
                tubeShaken = tubeShaken,
                apiResult = apiResult,
                showResult = showResult,
                redrawError = redrawError,
                errorMessage = errorMessage,
                message = message,
            )
        }
    }
}

// On a failed redraw the previous result is shown again with the error; otherwise the error is shown alone.
private suspend fun drawLingqianOnFailure(
    isRedraw: Boolean,
    previousResult: LingqianApiResult?,
    isDrawing: MutableState<Boolean>,
    apiDone: MutableState<Boolean>,
    tubeShaken: MutableState<Boolean>,
    apiResult: MutableState<LingqianApiResult?>,
    showResult: MutableState<Boolean>,
    redrawError: MutableState<String?>,
    errorMessage: MutableState<String?>,
    message: String
) {
    // Every write switches to the main thread. Drawing, the API flag and the tube flag reset on
    // each failure, so the tube accepts a new shake. The restored result is the one captured
    // before drawLingqian cleared the holder.
    withContext(Dispatchers.Main) {
        setIsDrawing(isDrawing, false); setApiDone(apiDone, false); setTubeShaken(tubeShaken, false)
        if (isRedraw && previousResult != null) {
            setApiResult(apiResult, previousResult); setShowResult(showResult, true)
            setRedrawError(redrawError, message)
        } else setErrorMessage(errorMessage, message)
    }
}

/**
 * Posts the held draw to the record-save endpoint on Dispatchers.IO within the receiver scope.
 * Every outcome ends in one of the onSave callbacks on the main thread.
 */
internal fun CoroutineScope.saveLingqianRecord(
    apiResult: MutableState<LingqianApiResult?>,
    isSaving: MutableState<Boolean>,
    saveError: MutableState<String?>,
    saveSuccess: MutableState<Boolean>,
    gson: Gson,
    client: OkHttpClient
) {
    // Returns before touching any flag when no result is held, so the button stays enabled and no
    // feedback changes.
    val result = getApiResult(apiResult) ?: return
    // isSaving is raised before the launch, so the button disables on the same frame the tap is
    // handled, and old error and success feedback clear together with it.
    setIsSaving(isSaving, true)
    setSaveError(saveError, null)
    setSaveSuccess(saveSuccess, false)
    launch(Dispatchers.IO) {
        try {
            // The saved question and type come from the held result and not from the text field,
            // so edits after the draw do not change the record.
            val requestBody = gson.toJson(
                mapOf(
                    "lingqianId" to result.lingqian.id,
                    "question" to result.question,
                    "drawType" to result.lingqian.type
                )
            )
            val request =
                Request.Builder().url("${AppConfig.API_BASE_URL}/api/v1/lingqian/record/save").post(
                    requestBody.toRequestBody("application/json".toMediaType())
                ).build()
            client.newCall(request).execute().use { response ->
                val bodyString = response.body?.string()
                if (!response.isSuccessful) {
                    // Parsing is wrapped so that an error page which is not JSON yields null and
                    // the generic failure text instead of an exception.
                    val resp = bodyString?.let {
                        try {
                            gson.fromJson(
                                it,
                                LingqianApiResponse::class.java
                            )
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    // The failure callback receives the parsed envelope, or null, and takes its
                    // message from it.
                    withContext(Dispatchers.Main) { onSaveFailure(resp, isSaving, saveError) }
                } else {
                    val resp = bodyString?.let {
                        try {
                            gson.fromJson(it, LingqianApiResponse::class.java)
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    // On HTTP success, only a parsed envelope with a code other than 200 counts as
                    // a failure; a missing or unparseable body is treated as saved. Example: HTTP
                    // 200 with code 500 shows the envelope's message, while HTTP 200 with plain
                    // text shows the confirmation.
                    if (resp != null && resp.code != 200) {
                        withContext(Dispatchers.Main) { onSaveFailure(resp, isSaving, saveError) }
                    } else withContext(Dispatchers.Main) { onSaveSuccess(isSaving, saveSuccess) }
                }
            }
        } catch (e: IOException) {
            // Connection failures and any other exception thrown while building or executing the
            // call each end the save with their own ErrorCopy wording.
            withContext(Dispatchers.Main) { onSaveIoException(e, isSaving, saveError) }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { onSaveException(e, isSaving, saveError) }
        }
    }
}

// Expandable section header: a bordered, clickable row with a title and a toggle label.
@Composable
private fun ExpandableSectionHeader(
    title: String,
    expanded: Boolean,
    accent: Color,
    onToggle: () -> Unit
) {
    val colors = InkWashTheme.colors
    // Modifier order matters here: clip keeps the click ripple inside the 2 dp rounded shape, and
    // padding after clickable keeps the padded area inside the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(2.dp))
            .border(1.dp, accent.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
            .background(colors.inkDense, RoundedCornerShape(2.dp))
            .clickable(onClick = onToggle)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
            color = accent,
            fontWeight = FontWeight.Bold
        )
        // The right-hand label follows expanded; the parent owns that flag and flips it in
        // onToggle.
        Text(
            text = if (expanded) "收起 ▲" else "展开 ▼",
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
            color = accent.copy(alpha = 0.8f)
        )
    }
}

// Bullet row with an accent dot, a bold title and a body text below it.
@Composable
internal fun IntroBullet(title: String, body: String, accent: Color, bodyColor: Color) {
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
        // The dot is pushed 4 dp down from the top of the top-aligned row, so it sits beside the
        // title line and not at the row's top edge.
        BrushDot(modifier = Modifier.padding(top = 4.dp), size = 6.dp, color = accent)
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text(
                text = title,
                color = accent,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = body,
                color = bodyColor,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily)
            )
        }
    }
}

// Section heading for the result: accent dot followed by a bold label.
@Composable
private fun ResultSectionLabel(text: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
        // Unlike IntroBullet, this row centers its children vertically, so the dot needs no offset
        // to line up with the label.
        BrushDot(size = 6.dp, color = color)
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
        )
    }
}

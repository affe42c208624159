/*
 * Shows a two-page horizontal carousel: page 0 holds AsterismCard and page 1 MoonEntryCard, each
 * inside an outlined card whose tap opens the matching screen, with a row of page indicators
 * below. The pager moves to the next page every five seconds while the screen is resumed. Any
 * pager interaction or indicator tap sets userInteracted, which stops auto-advance for good, since
 * nothing resets it. Each page's measured height is kept as a running maximum, and page 0 receives
 * that maximum as its card height limit. Errors reported by either card are shown as short toasts.
 */
package com.evvorio.app.presentation.ui.screens.home

import android.app.Activity
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This count drives the pager state, the wrap-around modulo and the indicator row; the card
 * chooser and pageSemanticLabel only handle indices 0 and 1.
 */
private const val PAGER_COUNT = 2

/**
 * onNavigateToMoonPersonality defaults to onNavigateToMoonPhase, so if the caller omits it, a long
 * press on page 1 does the same as a tap.
 */
@Composable
fun CelestialPager(
    onNavigateToAsterism: () -> Unit,
    onNavigateToMoonPhase: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToMoonPersonality: () -> Unit = onNavigateToMoonPhase,
) {
    val colors = InkWashTheme.colors
    val density = LocalDensity.current
    val pagerState = rememberPagerState(pageCount = { PAGER_COUNT })
    val scope = rememberCoroutineScope()
    // Maps page index to that page's tallest measured height in pixels; entries only grow, so a
    // page that later shrinks keeps its old maximum.
    val pageHeightsPx = remember { mutableStateMapOf<Int, Int>() }
    // Recomputed only when the map changes, and 0 before any page is measured; for example,
    // heights {0: 600, 1: 840} give 840.
    val maxPageHeightPx = remember { derivedStateOf { pageHeightsPx.values.maxOrNull() ?: 0 } }

    var userInteracted by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The safe cast yields null when the view's context is not an Activity, and MoonEntryCard then
    // receives null.
    val activity = LocalView.current.context as? Activity
    var isSharing by remember { mutableStateOf(false) }
    // Starts true so auto-advance can run before the first ON_RESUME event arrives.
    var isResumed by remember { mutableStateOf(true) }

    // Every interaction the pager emits, such as a drag or a press, sets userInteracted; the flag
    // is never set back to false.
    LaunchedEffect(pagerState) {
        pagerState.interactionSource.interactions.collect {
            userInteracted = true
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner so a new owner gets a fresh observer; onDispose removes it so
    // it does not outlive this composable.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> isResumed = true
                Lifecycle.Event.ON_PAUSE -> isResumed = false
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Auto-advance to the next page while resumed and untouched by the user.
    LaunchedEffect(pagerState.settledPage, userInteracted, isResumed) {
        // Returning ends this run; the effect restarts only when settledPage, userInteracted or
        // isResumed changes. A pause therefore cancels a pending delay, and a resume starts the
        // full five seconds again.
        if (userInteracted || !isResumed || pagerState.isScrollInProgress) return@LaunchedEffect
        delay(5000)
        // Wraps around: from page 1, (1 + 1) % 2 = 0. Once the scroll settles, settledPage changes
        // and the effect schedules the next step.
        pagerState.animateScrollToPage(
            (pagerState.settledPage + 1) % PAGER_COUNT,
        )
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            beyondViewportPageCount = 1,
            pageSpacing = 12.dp,
        ) { page ->
            InkCardOutlined(
                modifier = Modifier
                    .fillMaxWidth()
                    .animateContentSize(animationSpec = tween(240))
                    .semantics(mergeDescendants = false) {
                        // Each card is labelled with its page name for accessibility services and
                        // exposed with the tab role.
                        contentDescription = pageSemanticLabel(page)
                        role = Role.Tab
                    },
                onClick = if (page == 1) onNavigateToMoonPhase else onNavigateToAsterism,
                onLongClick = if (page == 1) onNavigateToMoonPersonality else null,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .onSizeChanged { newSize ->
                            val prev = pageHeightsPx[page]
                            // Only larger heights are stored: if page 0 measures 600 and then 550,
                            // the map keeps 600.
                            if (prev == null || newSize.height > prev) {
                                pageHeightsPx[page] = newSize.height
                            }
                        },
                ) {
                    when (page) {
                    0 -> AsterismCard(
                        maxCardHeightDp = with(density) {
                            // Passes 0.dp until some page has a positive height; at density 2.0, a
                            // maximum of 840 px becomes 420.dp. Page 0's own height also counts
                            // toward this maximum.
                            maxPageHeightPx.value.takeIf { it > 0 }?.toDp() ?: 0.dp
                        },
                        onExpandClick = onNavigateToAsterism,
                        onSharingChanged = { isSharing = it },
                        onError = { msg ->
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        },
                    )
                    1 -> MoonEntryCard(
                        onMoonPhaseClick = onNavigateToMoonPhase,
                        onShareTextError = { msg ->
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        },
                        activity = activity,
                        onSharingChanged = { isSharing = it },
                        onError = { msg ->
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        },
                    )
                }
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One indicator per page; currentPage changes while a scroll animation runs, so the
            // highlight follows the page during the swipe.
            repeat(PAGER_COUNT) { i ->
                val selected = pagerState.currentPage == i
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .semantics {
                            contentDescription = "切换到${pageSemanticLabel(i)}"
                            role = Role.Tab
                        }
                        .clickable {
                            // The click happens outside the pager, so it does not pass through the
                            // pager's interaction source; the flag is set here to stop
                            // auto-advance.
                            userInteracted = true
                            // animateScrollToPage suspends, so it runs in the composition's
                            // coroutine scope, which is cancelled when this composable leaves the
                            // composition.
                            scope.launch { pagerState.animateScrollToPage(i) }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The selected page shows a 12×3 dp bronze bar and the others a 5 dp inkMist
                    // dot, each centred in a 24 dp touch target.
                    if (selected) {
                        Box(
                            modifier = Modifier
                                .size(12.dp, 3.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(colors.bronze),
                        )
                    } else {
                        Canvas(modifier = Modifier.size(5.dp)) {
                            drawCircle(
                                color = colors.inkMist,
                                radius = size.minDimension / 2f,
                                center = Offset(size.width / 2f, size.height / 2f),
                                style = Fill,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Index 0 and index 1 have fixed names; any other index falls back to a numbered label counted
 * from 1, so page 2 gives "第3页".
 */
internal fun pageSemanticLabel(page: Int): String = when (page) {
    0 -> "星象页"
    1 -> "月相页"
    else -> "第${page + 1}页"
}

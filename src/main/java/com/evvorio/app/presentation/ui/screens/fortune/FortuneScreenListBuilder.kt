/*
 * Builds the LazyColumn items for the fortune screen from a snapshot of screen state that is
 * passed in at construction. invoke emits exactly one content branch, chosen in a fixed order of
 * precedence: missing profile, then fetch error, then a finished result, then loading. It then
 * always appends a decorative footer. The callbacks handed to the result items write back into the
 * shared MutableState and MutableIntState holders. Scrolling and sharing run on the supplied
 * CoroutineScope.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.FortuneAnalysisData
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.components.MountainMistDecoration
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.components.Trigram
import com.evvorio.app.presentation.ui.components.TrigramDecoration
import com.evvorio.app.presentation.ui.components.WaveDecoration
import com.evvorio.app.presentation.ui.theme.InkWashColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 列表构建器：构建 FortuneScreen 中 LazyColumn 的各个列表项。
 */
class FortuneScreenListBuilder(
    private val userProfile: UserProfile?,
    private val fetchError: String?,
    private val fortuneResult: FortuneAnalysisData?,
    private val viewModel: FortuneViewModel,
    private val inkColors: InkWashColors,
    private val onNavigateToWenshi: (String) -> Unit,
    private val onNavigateToAsterism: () -> Unit,
    private val onNavigateToProfile: () -> Unit,
    private val context: Context,
    private val xiuSign: MutableState<CelestialSignResponse?>,
    private val expandedCategoryIndex: MutableIntState,
    private val showScoringExplanation: MutableState<Boolean>,
    private val listKeys: List<String>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val activity: Activity?,
    private val isSharing: MutableState<Boolean>,
    private val shareFortunePointsEvent: MutableState<PointsEarnedEvent?>
) {
    /**
     * As an operator, this lets a caller write builder(this) inside a LazyColumn content block.
     * The when takes the first match, so a null profile hides any error or result, and a non-null
     * fetchError hides a result that is still held.
     */
    operator fun invoke(lazyColumn: LazyListScope) {
        when {
            userProfile == null -> {
                // Each branch uses its own fixed key, distinct from "footer", so the keys of the
                // items this method emits stay unique within the list.
                lazyColumn.item(key = "empty-profile") {
                    FortuneEmptyProfileItem(
                        inkColors = inkColors,
                        onNavigateToProfile = onNavigateToProfile
                    )
                }
            }
            // Because fetchError and userProfile are private vals, the compiler smart-casts them
            // here. fetchError becomes a String, and userProfile is non-null because the first
            // branch already caught null.
            fetchError != null -> {
                lazyColumn.item(key = "error") {
                    FortuneErrorItem(
                        fetchError = fetchError,
                        inkColors = inkColors,
                        userProfile = userProfile,
                        viewModel = viewModel,
                        context = context
                    )
                }
            }
            // expandedCategoryIndex.intValue is read once while the items are built. The change
            // callback writes the new index back to the same holder, which triggers recomposition.
            fortuneResult != null -> {
                fortuneResultItems(
                    lazyColumn = lazyColumn,
                    data = fortuneResult,
                    yesterdayScore = viewModel.yesterdayScore,
                    weekTrend = viewModel.weekTrend,
                    xiuSign = xiuSign.value,
                    inkColors = inkColors,
                    expandedCategoryIndex = expandedCategoryIndex.intValue,
                    onExpandedCategoryChange = { index -> expandedCategoryIndex.intValue = index },
                    onScoringExplanationToggle = { showScoringExplanation.value = true },
                    onNavigateToWenshi = onNavigateToWenshi,
                    onNavigateToAsterism = onNavigateToAsterism,
                    onScrollToSection = { key ->
                        val index = listKeys.indexOf(key)
                        if (index >= 0) {
                            // indexOf returns -1 for an unknown key, so such a request is ignored.
                            // A key found at position 3 animates to item 3, which is correct only
                            // if listKeys matches the order in which items are emitted.
                            // animateScrollToItem suspends, so it must be launched in scope.
                            scope.launch { listState.animateScrollToItem(index) }
                        }
                    },
                    onShareClick = {
                        shareFortune(
                            result = fortuneResult,
                            activity = activity,
                            scope = scope,
                            isSharingState = isSharing,
                            profile = userProfile,
                            context = context,
                            shareFortunePointsEvent = shareFortunePointsEvent
                        )
                    }
                )
            }
            else -> {
                // This branch is reached only when a profile exists, there is no error and no
                // result has arrived yet.
                lazyColumn.item(key = "loading") {
                    FortuneLoadingContent(inkColors = inkColors)
                }
            }
        }

        // 页脚水墨装饰
        lazyColumn.item(key = "footer") {
            // The footer item is added after whichever branch ran, so it is always the last item.
            // This 32dp gap separates it from the content above.
            Spacer(Modifier.height(32.dp))

            // The Column stacks the decorations vertically and centers each one across the full
            // width.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                InkDivider(style = InkDividerStyle.SealDivider)

                Spacer(Modifier.height(20.dp))

                WaveDecoration(size = 24.dp, color = inkColors.inkMist, waveRows = 2)

                Spacer(Modifier.height(8.dp))

                // The fixed motto uses labelSmall with 2.sp letter spacing in the faded paper
                // colour, so it stays below the content in visual weight.
                Text(
                    text = "知天命 · 尽人事 · 顺其变",
                    style = MaterialTheme.typography.labelSmall.copy(
                        letterSpacing = 2.sp
                    ),
                    color = inkColors.paperFaded
                )

                Spacer(Modifier.height(16.dp))

                // The mist, wave and trigram decorations share inkColors.inkMist, so they take on
                // the same muted ink tone.
                MountainMistDecoration(size = 48.dp, color = inkColors.inkMist, layers = 2)

                Spacer(Modifier.height(8.dp))

                TrigramDecoration(trigram = Trigram.QIAN, color = inkColors.inkMist, lineWidth = 24.dp)

                Spacer(Modifier.height(16.dp))

                // The disclaimer comes after every decoration, so it always closes the screen.
                InkDisclaimer()
            }
        }
    }
}

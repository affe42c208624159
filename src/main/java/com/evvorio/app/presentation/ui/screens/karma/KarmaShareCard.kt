/*
 * Turns karma statistics into two shareable forms: a plain multi-line text built from a
 * KarmaSummary, and a PNG image of a Compose card built from KarmaShareCardData. To make the
 * image, captureKarmaShareCard composes KarmaShareCard into an offscreen ComposeView. The view is
 * attached invisibly to the activity's decor view, given time to lay out, drawn to a bitmap and
 * written to the cache directory. It is then detached again. The two file-level constants fix the
 * render density and card width, so the image has the same pixel size on every device. The private
 * signed helper formats today's score the same way in both outputs.
 */
package com.evvorio.app.presentation.ui.screens.karma

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.evvorio.app.presentation.ui.theme.inkWashLightColors
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Used as the Compose density, so 1 dp becomes 4.5 px inside the captured card regardless of the
 * device's screen density.
 */
private const val KARMA_SHARE_RENDER_SCALE = 4.5f

/**
 * Card width in dp; multiplied by the render scale it gives the bitmap width, 360 × 4.5 = 1620 px.
 */
private const val KARMA_SHARE_CARD_WIDTH_DP = 360

/**
 * 将积善数据整理为分享文案。
 */
fun buildKarmaShareText(summary: KarmaSummary): String = buildString {
    // The header always comes first; every later line is optional or data-driven.
    appendLine("【知几 · 积善】")

    // The level section is written only when levelInfo is non-null; otherwise the text jumps
    // straight to the score lines.
    summary.levelInfo?.let { level ->
        appendLine("修行境界：${level.title}")

        val nextScore = level.nextLevelScore
        // Null when there is no next level score or the gap is not positive. For example, next 500
        // and current 420 give 80, while current 500 gives 0 and the line is dropped.
        val pointsToNext = nextScore?.minus(level.currentScore)
            ?.takeIf { it > 0 }

        // Both the next title and a positive gap are required, so a reached or missing next level
        // prints nothing here.
        if (level.nextLevelTitle != null && pointsToNext != null) {
            appendLine("距「${level.nextLevelTitle}」还需 $pointsToNext 分")
        }
    }

    appendLine("累计净分：${summary.netScore}")
    appendLine("善行积分：${summary.totalGoodPoints}")
    // Uses signed(), so a gain shows as "+5" while zero and losses print plainly.
    appendLine("今日净分：${summary.todayNetScore.signed()}")
    appendLine("连续行善：${summary.currentStreak} 天（最长 ${summary.longestStreak} 天）")

    // A null record list counts as empty. Only records with positive points are kept, and repeated
    // action names are collapsed, keeping their first-seen order. At most six names are listed.
    val recentActions = summary.recentRecords
        .orEmpty()
        .filter { it.points > 0 }
        .map { it.actionTypeName }
        .distinct()
        .take(6)

    if (recentActions.isNotEmpty()) {
        appendLine("近期善行：${recentActions.joinToString("、")}")
    }

    // Unlike the card, which shows at most nine badges, the text lists every earned badge.
    val earnedBadges = summary.badges
        .orEmpty()
        .filter { it.earned }
        .map { it.name }

    if (earnedBadges.isNotEmpty()) {
        appendLine("已得徽章：${earnedBadges.joinToString("、")}")
    }

    // The quote goes after a blank line and ends the text without a trailing newline. A source is
    // appended only when a quote exists; the quote is not checked for blank here, unlike on the
    // card.
    summary.dailyWisdom?.quote?.let { quote ->
        appendLine()
        append("「$quote」")
        summary.dailyWisdom?.source?.let { source ->
            append(" —— $source")
        }
    }
}

/**
 * 截取积善卡片为图片并保存到缓存目录，返回 FileProvider URI。
 */
suspend fun captureKarmaShareCard(
    activity: Activity,
    data: KarmaShareCardData
): Uri? = withContext(Dispatchers.Main) {
    // Any exception from composing, drawing, writing or resolving the URI is logged and turns into
    // a null result, so callers must handle a missing image.
    try {
        // The palette is obtained here, outside composition, and passed in explicitly. The card
        // therefore always uses this palette instead of whatever theme the screen currently shows.
        val srcColors = inkWashLightColors()

        // The content does not compose or measure until the view is attached to a window below.
        val composeView = ComposeView(activity).apply {
            setContent {
                // Render at a fixed high density so the bitmap is sharp regardless of the device
                CompositionLocalProvider(LocalDensity provides Density(KARMA_SHARE_RENDER_SCALE)) {
                    KarmaShareCard(
                        data = data,
                        colors = srcColors
                    )
                }
            }
        }

        // Adding the view to the decor view gives it a window, which composition and layout need
        // before it can be drawn.
        val rootView = activity.window.decorView as ViewGroup
        // The width is fixed in pixels, 1620, to match the overridden density. Height wraps, so
        // the card's content decides the image height.
        val renderWidthPx = (KARMA_SHARE_CARD_WIDTH_DP * KARMA_SHARE_RENDER_SCALE).toInt()
        val params = ViewGroup.LayoutParams(renderWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT)

        // INVISIBLE, unlike GONE, still takes part in measure and layout but is not shown.
        // drawToBitmap then renders it directly.
        composeView.visibility = View.INVISIBLE
        rootView.addView(composeView, params)

        try {
            // Suspending on the main thread lets frames pass so the view can compose and lay out.
            // If it has not been laid out by then, drawToBitmap throws and the function returns
            // null.
            delay(350)

            val bitmap = composeView.drawToBitmap(Bitmap.Config.ARGB_8888)

            val shareDir = activity.cacheDir
            // The timestamp keeps names distinct. The shared prefix is what the cleanup step below
            // matches on.
            val file = File(shareDir, "karma_share_${System.currentTimeMillis()}.png")

            // use closes the stream even if compress throws. The quality argument has no effect
            // for lossless PNG.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            // The bitmap is not needed after writing, so its pixel memory is released right away.
            bitmap.recycle()

            // Deletes earlier share images so only the newest stays in the cache. A null listing
            // is skipped, and the file just written is excluded.
            shareDir.listFiles()
                ?.filter { it.name.startsWith("karma_share_") && it != file }
                ?.forEach { it.delete() }

            // The authority is the package name plus ".fileprovider". If no provider with that
            // authority covers the cache directory, getUriForFile throws and the caller gets null.
            val uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                file
            )

            uri
        } finally {
            // Runs on success, on failure and on cancellation during the delay, so the temporary
            // view never stays in the activity's layout.
            rootView.removeView(composeView)
        }
    } catch (e: Exception) {
        // Only the message is logged; the stack trace is not.
        AppLogger.d("KarmaShareCard: capture failed - ${e.message}")
        null
    }
}

/**
 * Lays out the share card top to bottom. The sections are a header, a divider, a score circle with
 * level text, an optional level progress bar, a two-by-two stats grid, optional recent actions,
 * optional badges and an optional quote, ending with a footer. Colors come from the parameter
 * rather than the theme, so the capture code can fix the palette.
 */
@Composable
fun KarmaShareCard(
    data: KarmaShareCardData,
    colors: InkWashColors,
    modifier: Modifier = Modifier
) {
    // Bronze is the single accent for headings, the progress fill, badges and the quote bar.
    val goldAccent = colors.bronze

    // Score color follows the sign: positive uses success, negative uses cinnabar, and zero falls
    // back to paperAged.
    val netScoreColor = when {
        data.netScore > 0 -> colors.success
        data.netScore < 0 -> colors.cinnabar
        else -> colors.paperAged
    }

    // fillMaxWidth takes the full 1620 px width that the capture code gives the view.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.inkHeavy)
            .padding(horizontal = 28.dp, vertical = 24.dp)
    ) {
        Text(
            text = "知几 · 积善",
            color = goldAccent,
            fontSize = 24.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = inkBrushFamily,
            letterSpacing = 4.sp
        )

        Spacer(Modifier.height(16.dp))

        // A 1 dp rule that fades to transparent at both ends.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            colors.inkWash,
                            Color.Transparent
                        )
                    )
                )
        )

        Spacer(Modifier.height(20.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Fixed 64 dp circle; a wide score such as a five-digit value is not resized to fit.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.radialGradient(
                            listOf(netScoreColor.copy(alpha = 0.15f), colors.inkDense)
                        )
                    )
                    .border(1.5.dp, netScoreColor.copy(alpha = 0.5f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = "${data.netScore}",
                        color = netScoreColor,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily
                    )
                    Text(
                        text = "净分",
                        color = colors.paperWeathered,
                        fontSize = 10.sp,
                        fontFamily = inkKaiFamily
                    )
                }
            }

            Spacer(Modifier.width(16.dp))

            Column {
                // A null title removes both the text and its 4 dp gap.
                if (data.levelTitle != null) {
                    Text(
                        text = data.levelTitle,
                        color = goldAccent,
                        fontSize = 22.sp,
                        fontFamily = inkBrushFamily
                    )
                    Spacer(Modifier.height(4.dp))
                }

                // For rank 3 and streak 5 this gives "第 3 阶 · 连续行善 5 天". The separator is added
                // only when the rank was written first.
                val subParts = buildString {
                    if (data.levelRank != null) append("第 ${data.levelRank} 阶")
                    if (data.currentStreak > 0) {
                        if (isNotEmpty()) append(" · ")
                        append("连续行善 ${data.currentStreak} 天")
                    }
                }

                // With no rank and a zero streak the string is empty, so the fallback motto is
                // shown instead.
                Text(
                    text = subParts.ifBlank { "记录善行，累积福德" },
                    color = colors.paperWeathered,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily
                )
            }
        }

        // The progress bar and the points text appear only when a next level title exists.
        if (data.nextLevelTitle != null) {
            Spacer(Modifier.height(16.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(colors.inkDense)
            ) {
                // Progress is clamped to 0..1 and used as a width fraction. For example, 0.4 fills
                // 40% of the track; values outside the range pin to empty or full.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(data.levelProgress.coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(3.dp))
                        .background(goldAccent)
                )
            }

            Spacer(Modifier.height(6.dp))

            Text(
                text = buildString {
                    append("距「${data.nextLevelTitle}」")
                    // Without pointsToNext the line reads only "距「title」".
                    if (data.pointsToNext != null) append("还需 ${data.pointsToNext} 分")
                },
                color = colors.paperWeathered,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily
            )
        }

        Spacer(Modifier.height(20.dp))

        // The four stats are chunked into two rows of two. An 8 dp spacer follows each row,
        // including the last.
        data.let { stats ->
            listOf(
                "善行积分" to stats.totalGoodPoints.toString(),
                "今日净分" to stats.todayNetScore.signed(),
                "连续行善" to "${stats.currentStreak} 天",
                "最长连续" to "${stats.longestStreak} 天"
            ).chunked(2).forEach { pair ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each cell takes half the row. The value's weight uses fill = false, so the
                    // label keeps its width and a long value is cut with an ellipsis.
                    pair.forEach { (label, value) ->
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .background(colors.inkDense, RoundedCornerShape(3.dp))
                                .padding(horizontal = 10.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = label,
                                color = colors.paperWeathered,
                                fontSize = 11.sp,
                                fontFamily = inkKaiFamily
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = value,
                                color = colors.paperNew,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = inkKaiFamily,
                                modifier = Modifier.weight(1f, fill = false),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
            }
        }

        // The whole list is joined and may wrap over several lines; no count limit is applied
        // here.
        if (data.recentGoodActions.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = "近期善行",
                color = goldAccent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = data.recentGoodActions.joinToString("、"),
                color = colors.paperAged,
                fontSize = 12.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 18.sp
            )
        }

        if (data.earnedBadges.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            Text(
                text = "已得徽章",
                color = goldAccent,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
            Spacer(Modifier.height(8.dp))

            // Shows at most nine badges in rows of three. For example, ten earned badges give
            // three full rows, and the tenth is not drawn.
            data.earnedBadges.take(9).chunked(3).forEach { rowBadges ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowBadges.forEach { name ->
                        val badgeBg = goldAccent.copy(alpha = 0.12f)
                        val badgeBorder = goldAccent.copy(alpha = 0.4f)
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(3.dp))
                                .background(badgeBg)
                                .border(0.5.dp, badgeBorder, RoundedCornerShape(3.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = name,
                                color = goldAccent,
                                fontSize = 11.sp,
                                fontFamily = inkKaiFamily,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }

        // A null or blank quote hides the whole quote block, including its source.
        val quote = data.wisdomQuote?.takeIf { it.isNotBlank() }

        if (quote != null) {
            Spacer(Modifier.height(12.dp))
            // IntrinsicSize.Min gives the row a definite height, so the 2 dp bar's fillMaxHeight
            // matches the text column.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min)
                    .background(colors.inkDense, RoundedCornerShape(4.dp))
                    .padding(start = 12.dp, top = 12.dp, end = 14.dp, bottom = 12.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight()
                        .background(goldAccent.copy(alpha = 0.6f), RoundedCornerShape(1.dp))
                )
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "今日箴言",
                        color = goldAccent,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = quote,
                        color = colors.paperAged,
                        fontSize = 13.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 20.sp
                    )
                    // The source line appears only when a quote is shown and the source is not
                    // blank.
                    data.wisdomSource?.takeIf { it.isNotBlank() }?.let { attribution ->
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "—— $attribution",
                            color = colors.paperWeathered,
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Transparent,
                            colors.inkWash,
                            Color.Transparent
                        )
                    )
                )
        )

        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The date is shown exactly as supplied in the data; no formatting happens here.
            Text(
                text = data.dateText,
                color = colors.paperFaded,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily
            )
            Text(
                text = "知几 · 积善",
                color = goldAccent.copy(alpha = 0.6f),
                fontSize = 13.sp,
                fontFamily = inkBrushFamily,
                letterSpacing = 2.sp
            )
        }
    }
}

/**
 * Adds a plus sign only to positive values: 5 becomes "+5", 0 stays "0", and -3 stays "-3".
 */
private fun Int.signed(): String = if (this > 0) "+$this" else toString()

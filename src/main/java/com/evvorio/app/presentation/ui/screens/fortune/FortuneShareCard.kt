/*
 * Renders a fixed-layout fortune card in Compose and turns it into a shareable PNG.
 * FortuneShareCard reads a FortuneShareCardData and an InkWashColors palette and lays out a brand
 * strip, a score ring, an optional quote, category tiles, favorable and unfavorable rows, and
 * closing guidance; levelColor maps the level text of the overall result and of each category to
 * an accent color. captureFortuneShareCard builds that card offscreen in a ComposeView at a pinned
 * density and attaches it invisibly to the activity's window. After a short wait it draws the view
 * into a bitmap and writes it to the cache directory. It then returns a FileProvider Uri, or null
 * if any step throws.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.evvorio.app.data.AppLogger
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.LocalInkDimensions
import com.evvorio.app.presentation.ui.theme.LocalInkWashColors
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.evvorio.app.presentation.ui.theme.inkWashLightColorScheme
import com.evvorio.app.presentation.ui.theme.inkWashLightColors
import com.evvorio.app.presentation.ui.theme.inkWashTypography
import com.evvorio.app.presentation.ui.theme.rememberInkDimensions
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ink wash card for sharing today's fortune + capture helper.
 */

/** Map fortune level string to its accent color from [InkWashColors]. */
private fun levelColor(level: String?, colors: com.evvorio.app.presentation.ui.theme.InkWashColors): androidx.compose.ui.graphics.Color =
    when (level) {
        "大吉" -> colors.success
        "吉" -> colors.success
        "平" -> colors.bronze
        "凶" -> colors.cinnabar
        "大凶" -> colors.cinnabarDeep
        else -> colors.bronze
    }

/**
 * Ink wash fortune card: dark paper theme, overall score ring,
 * per-category indicators, and guidance line.
 */
@Composable
fun FortuneShareCard(
    data: FortuneShareCardData,
    colors: com.evvorio.app.presentation.ui.theme.InkWashColors,
    modifier: Modifier = Modifier,
) {
    // A null or unrecognised level falls back to bronze, so the card always has an accent; for
    // example "凶" gives cinnabar. The same color tints the ring, the level label and the guidance
    // line.
    val accentColor = levelColor(data.overallLevel, colors)

    // Sections stack top to bottom in a fixed order, and optional fields collapse by leaving out
    // their composables rather than leaving gaps.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.inkHeavy)
            .padding(horizontal = 28.dp, vertical = 24.dp),
    ) {
        // ── Top: brand strip ────────────────────────────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "知几 · 每日运势",
                color = colors.bronze,
                fontSize = 24.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = inkBrushFamily,
                letterSpacing = 4.sp,
            )
            // The weighted spacer takes the leftover row width, pushing the user name to the right
            // edge; with no name the brand text simply stays left.
            Spacer(Modifier.weight(1f))
            // Shown only when the name is non-null, kept to one line and ellipsized so a long name
            // cannot wrap the header.
            data.userName?.let {
                Text(
                    text = it,
                    color = colors.paperWeathered,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        Spacer(Modifier.height(6.dp))

        // Date + day master chip
        Text(
            text = "${data.date}${data.dayMaster?.let { "  ·  日主 $it" } ?: ""}",
            color = colors.paperFaded,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily,
        )

        Spacer(Modifier.height(16.dp))

        // Gradient divider
        Box(
            modifier = Modifier.fillMaxWidth().height(1.dp)
                .background(Brush.horizontalGradient(listOf(Color.Transparent, colors.inkWash, Color.Transparent))),
        )

        Spacer(Modifier.height(20.dp))

        // ── Center: overall score ring + summary ────────
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Score ring
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            listOf(
                                accentColor.copy(alpha = 0.18f),
                                colors.inkDense,
                            )
                        )
                    )
                    .border(1.5.dp, accentColor.copy(alpha = 0.5f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // A null score prints an em dash so the ring never renders empty.
                Text(
                    text = data.overallScore?.toString() ?: "—",
                    color = accentColor,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                )
            }
            Spacer(Modifier.width(16.dp))
            // Level and summary are each optional; the 4 dp gap is emitted only with the summary,
            // and the summary is capped at three lines.
            Column {
                data.overallLevel?.let {
                    Text(
                        text = it,
                        color = accentColor,
                        fontSize = 20.sp,
                        fontFamily = inkBrushFamily,
                    )
                }
                data.summary?.let {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = it,
                        color = colors.paperAged,
                        fontSize = 13.sp,
                        fontFamily = inkKaiFamily,
                        lineHeight = 18.sp,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }

        // Fortune quote
        data.fortuneQuote?.takeIf { it.isNotBlank() }?.let { quote ->
            Spacer(Modifier.height(16.dp))
            // Blank quotes were dropped above; a non-blank one is wrapped in corner brackets and
            // centred across the full width.
            Text(
                text = "「$quote」",
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // ── Categories row ──────────────────────────────────
        if (data.categories.isNotEmpty()) {
            // With an empty category list the whole section, heading included, is skipped.
            Spacer(Modifier.height(20.dp))

            Text(
                text = "分项运势",
                color = colors.paperWeathered,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
            )
            Spacer(Modifier.height(10.dp))

            // Every tile has weight 1f, so tiles share the width equally after the 8 dp gaps. At
            // the 304 dp inner width used when capturing, four tiles get (304 − 3·8) / 4 = 70 dp
            // each.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Destructuring takes the element's first three components in the order label,
                // score, level; reordering those properties in the data type would silently swap
                // what is drawn.
                data.categories.forEach { (label, score, level) ->
                    val catColor = levelColor(level, colors)
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .background(colors.inkDense, RoundedCornerShape(4.dp))
                            .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Score and its color come from the category's own level, not the overall
                        // one, so tiles can differ from the ring.
                        Text(
                            text = score?.toString() ?: "—",
                            color = catColor,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = label,
                            color = colors.paperWeathered,
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily,
                        )
                    }
                }
            }
        }

        // ── Favorable / Unfavorable ─────────────────────────
        val hasFav = !data.topFavorable.isNullOrBlank()
        // Blank strings count as absent, the same as null.
        val hasUnfav = !data.topUnfavorable.isNullOrBlank()
        // The block appears when either list is present. If both are absent, nothing is drawn,
        // including the note below.
        if (hasFav || hasUnfav) {
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // 宜
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .background(colors.success.copy(alpha = 0.08f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The favorable cell is always drawn inside this block, even when only
                    // unfavorable items exist.
                    Text("宜", color = colors.success, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                    Spacer(Modifier.width(8.dp))
                    // With no favorable items it shows "无" in bronze instead of the normal paper
                    // color, so the empty state looks muted.
                    Text(
                        text = data.topFavorable?.takeIf { it.isNotBlank() } ?: "无",
                        color = if (hasFav) colors.paperNew else colors.bronze,
                        fontSize = 13.sp,
                        fontFamily = inkKaiFamily,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // 忌
                if (hasUnfav) {
                    // The unfavorable cell exists only when there are items; without it the
                    // favorable cell, being the sole weighted child, fills the whole row.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .background(colors.cinnabar.copy(alpha = 0.08f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("忌", color = colors.cinnabar, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                        Spacer(Modifier.width(8.dp))
                        // The non-null assertion holds because this branch runs only when hasUnfav
                        // proved the value non-blank.
                        Text(
                            text = data.topUnfavorable!!,
                            color = colors.paperNew,
                            fontSize = 13.sp,
                            fontFamily = inkKaiFamily,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // If no favorable items, show favorableNote as secondary info
            if (!hasFav && !data.favorableNote.isNullOrBlank()) {
                // Reached only when favorable items are absent, which inside this block means
                // unfavorable items are present; the note is capped at two lines.
                Spacer(Modifier.height(6.dp))
                Text(
                    text = data.favorableNote,
                    color = colors.paperWeathered,
                    fontSize = 11.sp,
                    fontFamily = inkKaiFamily,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // ── Bottom guidance ─────────────────────────────────
        Spacer(Modifier.height(20.dp))
        // Guidance has no null check and always renders, centred, in the level accent color.
        Text(
            text = data.guidance,
            color = accentColor,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )

        Spacer(Modifier.height(20.dp))

        // Gradient divider
        Box(
            modifier = Modifier.fillMaxWidth().height(1.dp)
                .background(Brush.horizontalGradient(listOf(Color.Transparent, colors.inkWash, Color.Transparent))),
        )

        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // SpaceBetween pins the motto to the left edge and the faded brand mark to the right.
            Text(
                text = "知天命 · 尽人事 · 顺其变",
                color = colors.paperFaded,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily,
            )
            Text(
                text = "知几",
                color = colors.bronze.copy(alpha = 0.6f),
                fontSize = 13.sp,
                fontFamily = inkBrushFamily,
                letterSpacing = 2.sp,
            )
        }
    }
}

/**
 * Captures a [FortuneShareCard] Composable to a bitmap.
 * Returns a [Uri] of the saved image in the app's cache directory, or null on failure.
 */
suspend fun captureFortuneShareCard(
    activity: android.app.Activity,
    data: FortuneShareCardData,
): Uri? {
    // View creation, attaching to the decor view, and drawing must all happen on the main thread,
    // so the whole capture runs there.
    return withContext(Dispatchers.Main) {
        // Declared outside the try so the finally block can detach the view even when a later step
        // throws.
        var composeView: ComposeView? = null
        try {
            val view = ComposeView(activity)
            composeView = view
            // The light palette is built once and passed both through the composition local and as
            // the card's colors argument, so the card and any theme-aware children agree.
            val colorScheme = inkWashLightColors()
            view.setContent {
                // Pinning density to 4.5 makes the image size independent of the device: 1 dp
                // becomes 4.5 px and, with the default font scale of 1, the 24 sp title is 108 px.
                CompositionLocalProvider(
                    LocalInkWashColors provides colorScheme,
                    LocalInkDimensions provides rememberInkDimensions(),
                    LocalDensity provides Density(density = 4.5f),
                ) {
                    MaterialTheme(
                        colorScheme = inkWashLightColorScheme,
                        typography = inkWashTypography,
                    ) {
                        FortuneShareCard(
                            data = data,
                            colors = colorScheme,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // The card must join a real window to be measured and laid out; the decor view is the
            // root it is attached to.
            val decor = activity.window.decorView as ViewGroup
            // 360 dp at the pinned density gives 1620 px of width. After 28 dp of padding on each
            // side, the content is 304 dp wide, and the height wraps the content.
            val maxWidth = (360 * 4.5f).toInt()
            // INVISIBLE still measures and lays the view out while keeping it off the visible
            // screen.
            view.visibility = android.view.View.INVISIBLE
            decor.addView(view, ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT))

            // The pause gives composition and layout time to run before drawing. drawToBitmap
            // throws if the view is not yet laid out, which the catch turns into a null result.
            kotlinx.coroutines.delay(350)

            val bitmap = view.drawToBitmap(Bitmap.Config.ARGB_8888)
            // A timestamp in the name gives each capture its own file, so the returned Uri differs
            // between shares.
            val file = File(activity.cacheDir, "fortune_share_${System.currentTimeMillis()}.png")
            java.io.FileOutputStream(file).use { fos ->
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos)
            }
            // The pixels are already written to the file, so the bitmap's memory is released at
            // once.
            bitmap.recycle()

            // Deletes earlier share images by prefix while sparing the file just written, so
            // repeated shares do not pile up in the cache.
            activity.cacheDir.listFiles()?.forEach {
                if (it.name.startsWith("fortune_share_") && it != file) it.delete()
            }

            // The authority must match a FileProvider declared for this package, and the cache
            // path must be among its configured paths; otherwise this call throws, and the catch
            // returns null.
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        } catch (e: Exception) {
            // Any exception from composing, drawing, writing or building the Uri is logged and
            // mapped to null for the caller.
            AppLogger.d("FortuneShareCard capture failed: ${e.message}")
            null
        } finally {
            // Runs on both success and failure; the safe cast and the null check on composeView
            // cover a failure before the view was created.
            composeView?.let { (activity.window.decorView as? ViewGroup)?.removeView(it) }
        }
    }
}

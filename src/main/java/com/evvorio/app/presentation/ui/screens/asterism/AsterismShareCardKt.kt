/*
 * Builds a share card for the day's asterism reading in Compose and turns it into a shareable PNG.
 * AsterismShareCard lays out a header, a circular star badge with the xiuFullName title, a row of
 * pills, an optional sign, and then the headline and advice from AsterismShareCardData. Private
 * helpers pick the accent colors and draw the pills and dividers. captureAsterismShareCard hosts
 * the card in a hidden ComposeView on the activity's decor view with a fixed light palette and
 * density. It then draws the view to a bitmap, writes it to the cache directory, deletes older
 * card files and returns a FileProvider Uri, or null if any step throws.
 */
package com.evvorio.app.presentation.ui.screens.asterism

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material3.Surface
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
import com.evvorio.app.presentation.ui.components.InkStarGlyph
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.LocalInkWashColors
import com.evvorio.app.presentation.ui.theme.LocalInkDimensions
import com.evvorio.app.presentation.ui.theme.inkWashLightColors
import com.evvorio.app.presentation.ui.theme.inkWashLightColorScheme
import com.evvorio.app.presentation.ui.theme.inkWashTypography
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.evvorio.app.presentation.ui.theme.rememberInkDimensions
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Renders the designed Asterism share card for image capture.
 *
 * The layout uses fixed dp sizes and the InkWash colors passed in by the caller.
 */
@Composable
fun AsterismShareCard(
    data: AsterismShareCardData,
    colors: InkWashColors,
    modifier: Modifier = Modifier,
) {
    // Both accents are resolved once and reused: the element color tints the badge and the element
    // chip, and the mood color drives the first pill and the headline.
    val elementColor = shareElementColor(data.element, colors)
    val moodColor = shareMoodColor(data.moodKey, colors)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.inkHeavy)
            .padding(horizontal = 28.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "知几 · 今日星象",
                color = colors.bronze,
                fontSize = 24.sp,
                fontFamily = inkBrushFamily,
                letterSpacing = 4.sp,
            )
            // The weighted spacer takes the width left in the row, so an optional user name sits
            // at the trailing edge. A long name is cut to one ellipsized line.
            Spacer(Modifier.weight(1f))
            data.userName?.let { userName ->
                Text(
                    text = userName,
                    color = colors.paperWeathered,
                    fontSize = 13.sp,
                    fontFamily = inkKaiFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The category is appended with a separator only when it has non-whitespace text. For
        // example, date "X" with category "" or "  " shows just "X".
        Text(
            text = data.date + data.category.takeIf { it.isNotBlank() }?.let { "  ·  $it" }.orEmpty(),
            color = colors.paperFaded,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily,
        )

        Spacer(Modifier.height(16.dp))
        ShareDivider(colors = colors)
        Spacer(Modifier.height(20.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The badge background is a radial gradient from a 20% tint of the element color to
            // inkDense, inside a half-opacity element-colored ring.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                elementColor.copy(alpha = 0.20f),
                                colors.inkDense,
                            ),
                        ),
                    )
                    .border(
                        width = 1.5.dp,
                        color = elementColor.copy(alpha = 0.50f),
                        shape = CircleShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                InkStarGlyph(size = 26.dp, color = colors.starGold)
            }

            Spacer(Modifier.width(16.dp))

            Column {
                Text(
                    text = data.xiuFullName,
                    color = colors.paperNew,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp,
                )
                Spacer(Modifier.height(4.dp))
                // The element chip is always drawn, even for an element string that has no color
                // mapping. In that case it falls back to bronze.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = elementColor.copy(alpha = 0.12f),
                        border = BorderStroke(1.dp, elementColor.copy(alpha = 0.30f)),
                    ) {
                        Text(
                            text = data.element,
                            color = elementColor,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                    // The animal label and its leading spacer appear together, so no gap is left
                    // when qinAnimal is blank.
                    if (data.qinAnimal.isNotBlank()) {
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = "禽星 · ${data.qinAnimal}",
                            color = colors.paperWeathered,
                            fontSize = 13.sp,
                            fontFamily = inkKaiFamily,
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(14.dp))

        // The mood pill is always present. The relation and day-master pills follow in that fixed
        // order, and each appears only when its value is non-null.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            SharePill(label = "气象", value = data.moodLabel, accent = moodColor, colors = colors)
            data.relationLabel?.let {
                SharePill(label = "关系", value = it, accent = colors.info, colors = colors)
            }
            data.dayMasterStrength?.let {
                SharePill(label = "日主", value = it, accent = colors.bronze, colors = colors)
            }
        }

        // The 20dp spacer lives inside the let block, so a blank sign removes the whole block
        // without leaving an empty gap.
        data.signText.takeIf { it.isNotBlank() }?.let { sign ->
            Spacer(Modifier.height(20.dp))
            Text(
                text = "「$sign」",
                color = colors.bronze,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
                letterSpacing = 1.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
                lineHeight = 24.sp,
            )
        }

        Spacer(Modifier.height(18.dp))
        Text(
            text = data.headline,
            color = moodColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = data.advice,
            color = colors.paperAged,
            fontSize = 13.sp,
            fontFamily = inkKaiFamily,
            lineHeight = 20.sp,
        )

        Spacer(Modifier.height(22.dp))
        ShareDivider(colors = colors)
        Spacer(Modifier.height(12.dp))

        // SpaceBetween pins the motto to the start and the faded brand mark to the end of the
        // full-width footer row.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = "仰以观于天文，俯以察于地理",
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
 * Matches the element string exactly against five single characters. Anything else, including an
 * empty string, gets bronze.
 */
private fun shareElementColor(element: String, colors: InkWashColors): Color = when (element) {
    "金" -> colors.elementMetal
    "火" -> colors.elementFire
    "水" -> colors.elementWater
    "木" -> colors.elementWood
    "土" -> colors.elementEarth
    else -> colors.bronze
}

/**
 * Only the exact keys "FAVORABLE" and "CHALLENGING" get their own colors. Any other key, including
 * a different letter case, falls back to bronze.
 */
private fun shareMoodColor(moodKey: String, colors: InkWashColors): Color = when (moodKey) {
    "FAVORABLE" -> colors.success
    "CHALLENGING" -> colors.cinnabar
    else -> colors.bronze
}

/**
 * Each pill is tinted by one accent: an 8% fill, a 20% border, a 70% label and a full-strength
 * bold value.
 */
@Composable
private fun SharePill(
    label: String,
    value: String,
    accent: Color,
    colors: InkWashColors,
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = accent.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, accent.copy(alpha = 0.20f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = label, color = accent.copy(alpha = 0.7f), fontSize = 11.sp, fontFamily = inkKaiFamily)
            Text(
                text = value,
                color = accent,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily,
            )
        }
    }
}

@Composable
private fun ShareDivider(colors: InkWashColors) {
    // This is a 1dp line whose color fades from transparent at both ends to inkWash in the middle.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(
                Brush.horizontalGradient(
                    listOf(Color.Transparent, colors.inkWash, Color.Transparent),
                ),
            ),
    )
}

/**
 * The whole capture runs on the main dispatcher because it creates, attaches and draws a View. It
 * returns a content Uri for the PNG, or null when anything fails.
 */
suspend fun captureAsterismShareCard(
    activity: Activity,
    data: AsterismShareCardData,
): Uri? = withContext(Dispatchers.Main) {
    try {
        val composeView = ComposeView(activity)
        // The card always uses the light palette, whatever theme the app is showing. The same
        // colors object is provided through the composition local and also passed directly to the
        // card.
        val colors = inkWashLightColors()
        composeView.setContent {
            CompositionLocalProvider(
                LocalInkWashColors provides colors,
                LocalInkDimensions provides rememberInkDimensions(),
                LocalDensity provides Density(4.5f, 1f),
            ) {
                MaterialTheme(
                    colorScheme = inkWashLightColorScheme,
                    typography = inkWashTypography,
                ) {
                    AsterismShareCard(data = data, colors = colors, modifier = Modifier.fillMaxWidth())
                }
            }
        }

        val rootView = activity.window.decorView as ViewGroup
        // This gives 360dp at density 4.5, so 360 × 4.5 = 1620 pixels wide. The height wraps to
        // the card's content.
        val captureWidth = (360 * 4.5f).toInt()
        val layoutParams = ViewGroup.LayoutParams(captureWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // INVISIBLE keeps the view out of sight but still measured and laid out, which drawing it
        // to a bitmap requires. GONE would skip layout.
        composeView.visibility = View.INVISIBLE
        // The ComposeView only composes and lays out once it is attached to a window, so it is
        // added to the decor view for the duration of the capture.
        rootView.addView(composeView, layoutParams)

        try {
            // Give the attached view time to compose and lay out before drawing it.
            delay(350)
            // drawToBitmap throws if the view has not been laid out yet. The outer catch turns
            // that into a null result.
            val bitmap = composeView.drawToBitmap(Bitmap.Config.ARGB_8888)
            // The timestamp keeps each file name distinct, and the prefix matches the cleanup
            // filter below.
            val file = File(activity.cacheDir, "asterism_share_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { fos -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) }
            // The bitmap is recycled only after compress has written it to the stream, since it is
            // not used again.
            bitmap.recycle()
            // Every earlier card file with this prefix is deleted, so only the newest capture
            // stays in the cache. A null listing skips the cleanup.
            activity.cacheDir
                .listFiles()
                ?.filter { it.name.startsWith("asterism_share_") && it != file }
                ?.forEach { it.delete() }

            // getUriForFile throws if no provider with this authority covers the cache directory.
            // That error also lands in the catch and gives null.
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        } finally {
            // The temporary view is removed on both success and failure, before any exception
            // reaches the outer catch.
            rootView.removeView(composeView)
        }
    } catch (e: Exception) {
        // The failure is logged only with its message, and the function returns null instead of
        // rethrowing.
        AppLogger.d("AsterismShareCard capture failed: ${e.message}")
        null
    }
}

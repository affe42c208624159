/*
 * Composes the share card inside an invisible view attached to the activity's decor view, waits,
 * draws it to a bitmap and writes that to the cache. All of this runs on the main thread because
 * the view is created and attached there. A finally block detaches the view whether capture
 * succeeds or throws, and any exception becomes a logged null result.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.evvorio.app.data.AppLogger
import com.evvorio.app.presentation.ui.theme.LocalInkDimensions
import com.evvorio.app.presentation.ui.theme.LocalInkWashColors
import com.evvorio.app.presentation.ui.theme.inkWashLightColorScheme
import com.evvorio.app.presentation.ui.theme.inkWashLightColors
import com.evvorio.app.presentation.ui.theme.inkWashTypography
import com.evvorio.app.presentation.ui.theme.rememberInkDimensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.FileOutputStream

/**
 * Card width in dp; multiplied by the render scale, it gives the pixel width of the off-screen
 * view.
 */
internal const val SHARE_CARD_WIDTH_DP = 360
/**
 * Used as the density, so each dp becomes 4.5 pixels: 360 × 4.5 gives a 1620-pixel-wide image
 * whatever the device's screen density.
 */
internal const val SHARE_RENDER_SCALE = 4.5f

/**
 * Renders [ShareCard] off-screen with the light ink-wash theme into an ARGB_8888 bitmap,
 * saves it as a PNG in the cache directory, deletes older share images and returns a
 * FileProvider Uri for sharing, or null if anything fails.
 */
suspend fun captureShareCard(
    activity: Activity,
    data: ShareCardData,
): Uri? = withContext(Dispatchers.Main) {
    try {
        val colors = inkWashLightColors()
        val composeView = ComposeView(activity).apply {
            setContent {
                CompositionLocalProvider(
                    LocalInkWashColors provides colors,
                    LocalInkDimensions provides rememberInkDimensions(),
                    LocalDensity provides Density(density = SHARE_RENDER_SCALE),
                ) {
                    MaterialTheme(
                        colorScheme = inkWashLightColorScheme,
                        typography = inkWashTypography,
                    ) {
                        ShareCard(data, colors, Modifier.fillMaxWidth())
                    }
                }
            }
        }

        val decor = activity.window.decorView as android.view.ViewGroup
        // toInt truncates; with the current constants 360 × 4.5 is exactly 1620.
        val measuredWidth =
            (SHARE_CARD_WIDTH_DP * SHARE_RENDER_SCALE).toInt()
        val wParams = android.view.ViewGroup.LayoutParams(
            measuredWidth,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // INVISIBLE hides the view but still lets it be measured and laid out.
        composeView.visibility = android.view.View.INVISIBLE
        // Attaching to the decor view gives the ComposeView a window so its composition runs; the
        // height wraps the card's content.
        decor.addView(composeView, wParams)

        try {
            // Give the composition time to lay out and draw before capturing.
            delay(350)
            // drawToBitmap throws if the view has not been laid out yet; that exception reaches
            // the outer catch.
            val bmp = composeView.drawToBitmap(Bitmap.Config.ARGB_8888)

            val file = java.io.File(
                activity.cacheDir,
                "wenshi_share_${System.currentTimeMillis()}.png",
            )
            FileOutputStream(file).use { out ->
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            bmp.recycle()

            // Only the newest share image is kept in the cache.
            activity.cacheDir.listFiles()
                ?.filter { f -> f.name.startsWith("wenshi_share_") && f != file }
                ?.forEach { it.delete() }

            // The authority must match a provider declared for this package, or getUriForFile
            // throws and the catch returns null.
            FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.fileprovider",
                file,
            )
        } finally {
            decor.removeView(composeView)
        }
    } catch (e: Exception) {
        AppLogger.d("ShareCardCapture: failed - ${e.message}")
        null
    }
}

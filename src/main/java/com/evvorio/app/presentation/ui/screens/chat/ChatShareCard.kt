/*
 * Renders a chat conversation as a shareable PNG image. captureChatShareCard builds an off-screen
 * ComposeView that hosts ChatShareCard under a fixed light ink-wash theme and a forced density. It
 * attaches the view invisibly to the activity's decor view, polls until its height settles, draws
 * it to a bitmap, writes that to the cache directory and returns a FileProvider Uri. ChatShareCard
 * lays out a header, an optional category and question, one ShareBubble per message and a footer,
 * and passes the accent color chosen from the domain into every bubble.
 */
package com.evvorio.app.presentation.ui.screens.chat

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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.evvorio.app.data.AppLogger
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkWashLightColors
import com.evvorio.app.presentation.ui.theme.inkWashLightColorScheme
import com.evvorio.app.presentation.ui.theme.inkWashTypography
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import com.evvorio.app.presentation.ui.theme.LocalInkWashColors
import com.evvorio.app.presentation.ui.theme.LocalInkDimensions
import com.evvorio.app.presentation.ui.theme.rememberInkDimensions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Used as the LocalDensity of the off-screen card, so each dp becomes 3.5 px whatever the device;
 * it also scales the view width below, e.g. 360 * 3.5 = 1260 px.
 */
private const val CHAT_SHARE_RENDER_SCALE = 3.5f
/**
 * Card width in dp; the view's pixel width is this times the render scale, matching the
 * composition density so fillMaxWidth spans exactly 360 dp.
 */
private const val CHAT_SHARE_CARD_WIDTH_DP = 360

/**
 * 离屏渲染 [ChatShareCard] 为 PNG 并通过 FileProvider 返回可分享的 Uri；失败时返回 null。
 */
suspend fun captureChatShareCard(activity: Activity, data: ChatShareData): Uri? = withContext(Dispatchers.Main) {
    // Any exception while rendering, writing the file or building the Uri is logged and makes the
    // result null.
    try {
        val composeView = ComposeView(activity)
        // The light palette is fixed and given both through the composition local and directly to
        // ChatShareCard, so the image ignores the app's current theme.
        val colors = inkWashLightColors()
        composeView.setContent {
            CompositionLocalProvider(
                LocalInkWashColors provides colors,
                LocalInkDimensions provides rememberInkDimensions(),
                LocalDensity provides Density(density = CHAT_SHARE_RENDER_SCALE, fontScale = 1f),
            ) {
                MaterialTheme(colorScheme = inkWashLightColorScheme, typography = inkWashTypography) {
                    ChatShareCard(data = data, colors = colors, modifier = Modifier.fillMaxWidth())
                }
            }
        }
        // The view has to be attached to a window to be measured and laid out; the decor view
        // serves as that host.
        val rootView = activity.window.decorView as ViewGroup
        // Width is an exact pixel count while height wraps the content, which is why the loop
        // below waits for a height to appear.
        val widthSpec = ViewGroup.LayoutParams(
            (CHAT_SHARE_CARD_WIDTH_DP * CHAT_SHARE_RENDER_SCALE).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // INVISIBLE, unlike GONE, still takes part in layout, so the view gets a size while
        // staying hidden.
        composeView.visibility = View.INVISIBLE
        rootView.addView(composeView, widthSpec)
        try {
            // 等待 ComposeView 完成 measure + layout 后再捕获，最多等待 2 秒
            var waitMs = 0L
            var stableHeight = -1
            var stableCount = 0
            // Stops once the same positive height is read on three polls in a row, or after 2000
            // ms. Example: heights 0, 800, 800, 800 give stableCount 0, 0, 1, 2, so capture starts
            // after 400 ms. On timeout it captures anyway, and an unlaid-out view makes
            // drawToBitmap throw, which yields null.
            while (waitMs < 2000L && stableCount < 2) {
                delay(100L)
                waitMs += 100L
                val height = composeView.height
                if (height > 0 && height == stableHeight) {
                    stableCount++
                } else {
                    stableHeight = height
                    stableCount = 0
                }
            }
            val bitmap = composeView.drawToBitmap(Bitmap.Config.ARGB_8888)
            // The timestamp keeps each share file distinct, and the chat_share_ prefix is what the
            // cleanup below matches.
            val file = File(activity.cacheDir, "chat_share_${System.currentTimeMillis()}.png")
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            // The pixels are already in the file, so the bitmap's memory is released right away.
            bitmap.recycle()
            // 清理旧的分享缓存文件
            activity.cacheDir.listFiles()?.filter { it.name.startsWith("chat_share_") && it != file }?.forEach { it.delete() }
            // getUriForFile throws unless a provider with the authority packageName +
            // ".fileprovider" is declared, and that exception ends in the null result.
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        } finally {
            // Runs on success and on failure, so the hidden view is always detached from the
            // activity.
            rootView.removeView(composeView)
        }
    } catch (e: Exception) {
        AppLogger.d("ChatShareCard: failed - ${e.message}")
        null
    }
}

/**
 * 分享卡片：标题、分类、问题、对话气泡与落款时间。
 */
@Composable
fun ChatShareCard(
    data: ChatShareData,
    colors: InkWashColors,
    modifier: Modifier = Modifier,
) {
    // COMBINED switches both the header text and the accent to cinnabar; every other domain gets
    // bronze and the hexagram header.
    val isCombined = data.domain == ChatDomain.COMBINED
    val sealColor = if (isCombined) colors.cinnabar else colors.bronze
    val topSentinel = if (isCombined) "知几 · 合参追问" else "知几 · 卦象追问"

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.inkHeavy)
            .padding(horizontal = 24.dp, vertical = 22.dp),
    ) {
        Text(
            text = topSentinel,
            color = sealColor,
            fontSize = 22.sp,
            fontFamily = inkBrushFamily,
            fontWeight = FontWeight.Normal,
            letterSpacing = 3.sp,
        )
        // A null or blank category or question is skipped together with its spacer.
        data.category?.takeIf { it.isNotBlank() }?.let { cat ->
            Spacer(Modifier.height(6.dp))
            Text(
                text = cat,
                color = colors.paperWeathered,
                fontSize = 12.sp,
                fontFamily = inkKaiFamily,
            )
        }
        data.question?.takeIf { it.isNotBlank() }?.let { q ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = "问：$q",
                color = colors.paperAged,
                fontSize = 14.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 20.sp,
            )
        }

        Spacer(Modifier.height(14.dp))
        Divider(colors)
        Spacer(Modifier.height(16.dp))

        // Each bubble is followed by 12 dp, so the 4 dp spacer after the loop brings the gap
        // before the footer divider to 16 dp, matching the gap after the top divider.
        for (msg in data.messages) {
            ShareBubble(msg, colors, sealColor)
            Spacer(Modifier.height(12.dp))
        }

        Spacer(Modifier.height(4.dp))
        Divider(colors)
        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = data.timestamp,
                color = colors.paperFaded,
                fontSize = 11.sp,
                fontFamily = inkKaiFamily,
            )
            Text(
                text = "知几",
                color = sealColor.copy(alpha = 0.7f),
                fontSize = 13.sp,
                fontFamily = inkBrushFamily,
                letterSpacing = 2.sp,
            )
        }
    }
}

@Composable
private fun ShareBubble(
    msg: ChatMessage,
    colors: InkWashColors,
    sealColor: Color,
) {
    // Only role exactly "user" is right-aligned with the tinted accent; every other role is drawn
    // as a left bubble.
    val isUser = msg.role == "user"
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val bubbleBg = if (isUser) sealColor.copy(alpha = 0.12f) else colors.inkDense
        val bubbleBorder = if (isUser) sealColor.copy(alpha = 0.4f) else colors.inkWash.copy(alpha = 0.4f)
        // The 280 dp cap sits inside the 312 dp content width (360 minus 2 × 24 padding), so left
        // and right bubbles stay visibly offset.
        Box(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(bubbleBg, RoundedCornerShape(4.dp))
                .border(0.5.dp, bubbleBorder, RoundedCornerShape(4.dp))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Message content passes through stripMarkdown before it is drawn.
            Text(
                text = stripMarkdown(msg.content),
                color = colors.paperNew,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 21.sp,
            )
        }
    }
}

@Composable
private fun Divider(colors: InkWashColors) {
    // A 1 dp line whose gradient fades from transparent at both ends to inkWash in the middle.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(
                Brush.horizontalGradient(
                    colors = listOf(Color.Transparent, colors.inkWash, Color.Transparent),
                )
            ),
    )
}

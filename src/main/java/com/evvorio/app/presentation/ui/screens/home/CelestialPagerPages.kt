/*
 * Builds a small share pill for the home screen and the action behind it, which turns today's
 * asterism sign into a share image and opens the system share sheet. The action flows from the
 * saved profile to a daily sign request, then a share template, card data, a captured image URI
 * and finally an ACTION_SEND chooser. It reports busy through onBusyChange: true before launching
 * and false in its finally block. A caller can feed that flag back into the pill's isBusy to stop
 * clicks and change the label during the work.
 */
package com.evvorio.app.presentation.ui.screens.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.CelestialApiService
import com.evvorio.app.data.CelestialSignResponse
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.data.XiuShareTemplateResponse
import com.evvorio.app.presentation.ui.screens.asterism.AsterismShareCardData
import com.evvorio.app.presentation.ui.screens.asterism.captureAsterismShareCard
import com.evvorio.app.presentation.ui.theme.InkKaiFamily
import com.evvorio.app.presentation.ui.theme.InkWashTheme

import java.time.LocalDate
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Draws a 24dp cinnabar pill inside a 36dp tap area. While active and idle its opacity breathes, a
 * press dims it further, and while busy it ignores taps and shows a busy label.
 */
@Composable
fun AsterismShareSeal(
    isActive: Boolean = true,
    isBusy: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = InkWashTheme.colors

    // Breathing glow only while active and idle
    val glowAlpha = if (isActive && !isBusy) {
        // Alpha moves from 0.88 to 1 over 2600 ms and then reverses, so one full breath takes 5.2
        // s.
        val infiniteTransition = rememberInfiniteTransition(label = "shareSealBreath")
        infiniteTransition.animateFloat(
            initialValue = 0.88f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(2600, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
            label = "shareSealGlow",
        ).value
    } else {
        // When inactive or busy the pill stays at full opacity and no transition is set up.
        1f
    }
    // This same source is passed to clickable so the press state can be read here. With indication
    // null there is no ripple, and the alpha dimming below is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    val interactiveModifier = Modifier
        .height(36.dp)
        .semantics {
            // The accessibility description follows the busy state, like the visible label does.
            contentDescription = if (isBusy) "正在生成分享图" else "分享今日星象"
        }
        .then(
            if (isBusy) {
                // While busy, no clickable is attached, so taps do nothing and the button role is
                // not exposed.
                Modifier
            } else {
                Modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    role = Role.Button,
                    onClick = onClick,
                )
            },
        )

    // The 36dp outer box gives a taller touch target than the 24dp visible pill.
    Box(
        modifier = interactiveModifier,
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .height(24.dp)
                .graphicsLayer(alpha = glowAlpha * if (isPressed) 0.55f else 1f)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cinnabar.copy(alpha = 0.12f))
                .border(
                    0.5.dp,
                    colors.cinnabar.copy(alpha = 0.45f),
                    RoundedCornerShape(12.dp),
                )
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                if (isBusy) "分享中…" else "分享",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontFamily = InkKaiFamily,
                ),
                color = colors.cinnabar,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * 首页「分享」按钮入口：生成今日星象分享图并调起系统分享。
 */
fun triggerAsterismShareFromHome(
    activity: Activity,
    context: Context,
    scope: CoroutineScope,
    onBusyChange: (Boolean) -> Unit,
) {
    // Busy is raised before the coroutine starts so the UI can lock at once. The finally block
    // clears it on every exit, including early returns, failures and cancellation.
    onBusyChange(true)
    scope.launch {
        try {
            val profile = withContext(Dispatchers.IO) {
                UserProfileManager.loadProfile(context)
            }
            // The result only comes back non-null if the callback runs before getDailySign
            // returns, because the local is read right after the call. A missing profile sends
            // null fields, and a birth time of 7:05 is sent as "07:05:00".
            val sign = withContext(Dispatchers.IO) {
                var result: CelestialSignResponse? = null
                CelestialApiService.getDailySign(
                    birthDate = profile?.birthDate?.toString(),
                    birthTime = profile?.birthTime?.let { "%02d:%02d:00".format(it.hour, it.minute) },
                    gender = profile?.gender,
                    date = LocalDate.now().toString(),
                ) { result = it }
                result
            }
            // With no sign, the user gets a toast and the coroutine returns. The finally block
            // still resets busy.
            if (sign == null) {
                Toast.makeText(context, "星宿签暂未生成，请稍后重试", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // The template uses the same callback capture. It may stay null and is passed to
            // AsterismShareCardData.from as it is.
            val xiu = withContext(Dispatchers.IO) {
                var result: XiuShareTemplateResponse? = null
                CelestialApiService.getShareTemplate(xiuName = sign.xiuName) { result = it }
                result
            }

            val cardData = AsterismShareCardData.from(
                sign = sign,
                template = xiu,
                userName = profile?.name,
            )
            // A null URI means the capture produced no image, so the user gets a toast and the
            // coroutine returns.
            val imageUri = captureAsterismShareCard(activity, cardData)
            if (imageUri == null) {
                Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
                return@launch
            }

            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, imageUri)
                type = "image/png"
                // This flag grants the receiving app read access to the content URI of the image.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "分享今日星象"))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it propagates through the scope instead of being logged
            // and toasted as a failure.
            throw e
        } catch (e: Exception) {
            // Any other exception from loading, the network calls or the capture is logged and
            // shown as one generic failure toast.
            AppLogger.e("[Share] 首页星象分享失败", e)
            Toast.makeText(
                context,
                "分享失败，请稍后重试",
                Toast.LENGTH_SHORT,
            ).show()
        } finally {
            onBusyChange(false)
        }
    }
}

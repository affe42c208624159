/*
 * Shows a full-screen reward card whenever a `RewardCelebration` with a new `trigger` arrives. The
 * card hides itself after a fixed delay and then calls `onDismiss`. One local `visible` flag,
 * changed by both the timed effect and the tap handler, controls the scrim fade, the card's fade
 * and scale, and the seal's spring scale together. Because the card's content is read from
 * `celebration` while it draws, the caller should keep that value non-null until `onDismiss` runs.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkBrushFamily
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.delay

/**
 * 奖励/升级动效覆盖层。
 *
 * 在半透明暗色幕布上，中央浮出一张竖形奖励卡——
 * 顶部大印章（圆形 + 一个汉字）、中部主标题、
 * 下部积分/描述行。卡片用 [AnimatedVisibility] 做淡入 + 放大入场，
 * 触发后 2.6 秒自动消失，也可点击任意处提前关闭。
 */
@Composable
fun InkRewardOverlay(
    celebration: RewardCelebration?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    accent: Color = InkWashTheme.colors.bronze,
) {
    // Theme colours are read once here and shared by every text and background below; `accent` is
    // the separate colour used for the seal, the border and the points.
    val colors = InkWashTheme.colors

    // Starts false, so the first frame draws nothing and the timed effect below switches on the
    // entry animation; it is kept across recompositions but not across a new composition of the
    // overlay.
    var visible by remember { mutableStateOf(false) }

    // 每次 celebration 换上一个新的 trigger，就让卡片"入场 + 自动退场"一轮完整动画。
    LaunchedEffect(celebration?.trigger) {
        // A null celebration hides the overlay and returns without calling `onDismiss`, so
        // clearing the value from outside ends the cycle silently.
        if (celebration == null) {
            visible = false
            return@LaunchedEffect
        }
        // The effect is keyed only on `trigger`: a new trigger cancels the running coroutine and
        // restarts the full timing, while a changed celebration with the same trigger keeps the
        // old timer running.
        visible = true
        // 停留 2.6 秒，然后淡出。
        delay(2600)
        // From a new trigger, `onDismiss` fires after 2600 + 320 = 2920 ms, unless the trigger
        // changes first and this coroutine is cancelled.
        visible = false
        // 额外留 320ms，让退场动画跑完再回调关闭。
        delay(320)
        // The extra 320 ms covers the scrim's 260 ms fade-out and the card's 200 ms exit, so the
        // caller removes the celebration only after both finish.
        onDismiss()
    }

    // 印章缩放动画：从 0.4 弹到 1.0。
    val sealScale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (visible) 1f else 0.4f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow,
        ),
        label = "sealScale",
    )

    // The outer layer fades the dark scrim; the extra null check keeps the scrim hidden even while
    // `visible` is still true.
    AnimatedVisibility(
        visible = visible && celebration != null,
        enter = fadeIn(animationSpec = tween(220)),
        exit = fadeOut(animationSpec = tween(260)),
        modifier = modifier,
    ) {
        // Content keeps composing during the exit animation, so if `celebration` has already
        // turned null the block emits nothing rather than crashing.
        val current = celebration ?: return@AnimatedVisibility
        // A tap only flips `visible` to false; it does not call `onDismiss`, which still comes
        // from the running effect when its timer ends.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) {
                    // 点击立即关闭。
                    visible = false
                },
            contentAlignment = Alignment.Center,
        ) {
            // 中央卡片：印章 + 标题 + 积分 + 描述。
            AnimatedVisibility(
                visible = visible,
                enter = fadeIn(animationSpec = tween(260)) +
                    scaleIn(animationSpec = tween(320), initialScale = 0.85f),
                exit = fadeOut(animationSpec = tween(200)) +
                    scaleOut(animationSpec = tween(200), targetScale = 0.9f),
            ) {
                // The card width is clamped between 240 and 320 dp, so short titles do not shrink
                // it and long ones wrap instead of widening it.
                Column(
                    modifier = Modifier
                        .widthIn(min = 240.dp, max = 320.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(colors.inkDense)
                        .border(
                            width = 0.5.dp,
                            color = accent.copy(alpha = 0.4f),
                            shape = RoundedCornerShape(4.dp),
                        )
                        .padding(horizontal = 28.dp, vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // 印章：圆形 + 单字。用带渐变的 Box 圆形模拟钤印质感。
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .scale(sealScale)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    colors = listOf(
                                        accent.copy(alpha = 0.22f),
                                        accent.copy(alpha = 0.06f),
                                    ),
                                ),
                            )
                            .border(1.dp, accent.copy(alpha = 0.6f), CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The seal character is drawn at 32 sp inside a 72 dp circle; the whole
                        // circle, text included, uses the 0.4-to-1.0 spring scale, so it bounces
                        // in after the card's 320 ms scale-in starts.
                        Text(
                            text = current.sealChar,
                            color = accent,
                            fontWeight = FontWeight.Bold,
                            fontSize = 32.sp,
                            fontFamily = inkKaiFamily,
                        )
                    }

                    // This 20 dp gap separates the seal from the title whether or not points or a
                    // subtitle follow.
                    Spacer(Modifier.height(20.dp))

                    Text(
                        text = current.title,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontFamily = inkKaiFamily,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                        ),
                        color = colors.paperNew,
                        textAlign = TextAlign.Center,
                    )

                    // 积分变动单独一行，用墨体大字突出。
                    current.points?.let { p ->
                        Spacer(Modifier.height(12.dp))
                        // Only non-negative values get an explicit plus: 5 shows "+5", 0 shows
                        // "+0", and -3 shows "-3" because the minus comes from the number itself.
                        Text(
                            text = (if (p >= 0) "+" else "") + p,
                            color = accent,
                            fontSize = 40.sp,
                            fontFamily = inkBrushFamily,
                        )
                        // The unit label sits under the number and appears only when points are
                        // present.
                        Text(
                            text = "积分",
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontFamily = inkKaiFamily,
                            ),
                            color = colors.paperWeathered,
                        )
                    }

                    // Null, empty and whitespace-only subtitles are all skipped; the gap above is
                    // 12 dp after a points row and 10 dp right under the title.
                    current.subtitle?.takeIf { it.isNotBlank() }?.let { sub ->
                        Spacer(Modifier.height(if (current.points != null) 12.dp else 10.dp))
                        Text(
                            text = sub,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = inkKaiFamily,
                            ),
                            color = colors.paperAged,
                            textAlign = TextAlign.Center,
                        )
                    }

                    // The tap hint is always shown, because tapping anywhere on the scrim starts
                    // the exit.
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "轻触关闭",
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontFamily = inkKaiFamily,
                        ),
                        color = colors.paperWeathered.copy(alpha = 0.6f),
                    )
                }
            }
        }
    }
}

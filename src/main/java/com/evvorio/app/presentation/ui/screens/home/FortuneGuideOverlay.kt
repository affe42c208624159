/*
 * Shows a three-step guide over the home screen inside a full-screen dialog. The dialog has a dark
 * mask with a rounded hole over the target card, a full-window tap catcher, and a tooltip bubble
 * placed next to the card. FortuneGuideOverlay hosts the dialog and turns off the window dim.
 * FortuneGuideContent reads each step's texts and number through content() and works out where the
 * bubble goes. The bubble measures its own height, stays invisible until that height is known, and
 * then sits below or above the card. Moving to the next step and closing the guide are left to the
 * caller's onNextStep and onDismiss callbacks.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// 每个引导步骤对应的标题、描述与序号
private fun FortuneGuideStep.content(): GuideStepContent = when (this) {
    // The third value is the step number shown as "n/3" and used to light the matching progress
    // dot; the total of 3 is written literally below, so adding a step means changing those places
    // too.
    FortuneGuideStep.OPEN_ENVELOPE -> GuideStepContent("开启天机", "轻触印章，揭晓今日运势", 1)
    FortuneGuideStep.VIEW_SCORE -> GuideStepContent("运势评分", "这是你的今日综合运势评分", 2)
    FortuneGuideStep.SEE_ADVICE -> GuideStepContent("行动建议", "参考今日宜忌，明日再来查看新运势", 3)
}

/**
 * Outside taps do not close the dialog, so they fall through to the content's own tap handling,
 * while the back key still reaches onDismiss through onDismissRequest. Turning off the platform
 * default width and decor fitting lets the content cover the whole window instead of a centred
 * box.
 */
@Composable
fun FortuneGuideOverlay(
    currentStep: FortuneGuideStep,
    cardBounds: Rect,
    onNextStep: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // 原生设定窗口背景暗化为 0.0f
        val dialogWindow = (LocalView.current.parent as? DialogWindowProvider)?.window
        
        // Keyed on the window, so the dim is cleared once per window; without it the platform dim
        // would sit on top of the 0.65 black mask. When the view's parent is not a
        // DialogWindowProvider the window is null and nothing changes.
        LaunchedEffect(dialogWindow) {
            dialogWindow?.setDimAmount(0f)
        }

        FortuneGuideContent(
            step = currentStep,
            cardBounds = cardBounds,
            onNextStep = onNextStep,
            onDismiss = onDismiss
        )
    }
}

@Composable
private fun FortuneGuideContent(
    step: FortuneGuideStep,
    cardBounds: Rect,
    onNextStep: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val density = LocalDensity.current
    val content = step.content()

    // Children are stacked in order (mask, tap catcher, bubble), so later ones draw on top and
    // receive taps first; constraints.maxHeight below serves as the window height.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // 遮罩层（挖空效果）
        Canvas(
            Modifier
                .fillMaxSize()
                .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        ) {
            // 绘制暗色背景
            drawRect(color = Color.Black.copy(alpha = 0.65f))

            // 在目标位置“挖孔”
            if (cardBounds != Rect.Zero) {
                // DstOut erases the mask's alpha inside the rounded rect and leaves a see-through
                // hole; this only works because the Canvas draws into an offscreen layer.
                // Rect.Zero is treated as "bounds unknown", which means no hole and no bubble.
                val cornerPx = dimensions.cardCornerRadius.toPx()
                drawRoundRect(
                    color = Color.Black,
                    topLeft = Offset(cardBounds.left, cardBounds.top),
                    size = Size(cardBounds.width, cardBounds.height),
                    cornerRadius = CornerRadius(cornerPx),
                    blendMode = BlendMode.DstOut
                )
            }
        }

        // 点击空白区域响应（拦截点击）
        Box(
            Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { 
                    // 在第一步点击屏幕任意位置也可以触发下一步
                    if (step == FortuneGuideStep.OPEN_ENVELOPE) {
                        // Only the first step moves on from a background tap. The catcher also
                        // covers the hole, so tapping the card itself lands here and never reaches
                        // the card beneath.
                        onNextStep()
                    }
                }
        )

        // 弹窗位置（默认在卡片下方，下方放不下而上方放得下时移到上方）
        if (cardBounds != Rect.Zero) {
            // Starts at 0 until the bubble is first measured. It is not keyed on step, so a later
            // step first uses the previous step's height until it is measured again.
            var popupHeightPx by remember { mutableStateOf(0) }
            val marginPx = with(density) { 16.dp.toPx() }
            val windowHeightPx = constraints.maxHeight.toFloat()
            
            // Worked case: window 2000px, card top 600 and bottom 1800, margin 42px at density
            // 2.625, popup 300. Below needs 1800+42+300=2142 and does not fit; above gives
            // 600-42-300=258≥0 and fits, so the bubble goes above at top 258. While the height is
            // still 0, showAbove is false.
            val fitsBelow = (cardBounds.bottom + marginPx + popupHeightPx) <= windowHeightPx
            val fitsAbove = (cardBounds.top - marginPx - popupHeightPx) >= 0f
            val showAbove = popupHeightPx > 0 && !fitsBelow && fitsAbove
            
            val popupTopPx = if (showAbove) {
                cardBounds.top - marginPx - popupHeightPx
            } else {
                cardBounds.bottom + marginPx
            }
            // Keeps the bubble inside the window with a bottom margin; the upper bound is floored
            // at 0 so coerceIn never gets max<min when the popup is taller than the window.
            // Example: a computed top of 1942 in the case above clamps to 2000-300-42=1658, which
            // can overlap the card.
            val targetOffsetPx = popupTopPx.coerceIn(0f, (windowHeightPx - popupHeightPx - marginPx).coerceAtLeast(0f))
            
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .offset(y = with(density) { targetOffsetPx.toDp() })
                    .onSizeChanged {
                        // Storing the height triggers recomposition, which recomputes the
                        // placement. The alpha below hides the first frame, which is laid out at
                        // the default below-card spot before the height is known.
                        popupHeightPx = it.height
                    }
                    .alpha(if (popupHeightPx == 0) 0f else 1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 气泡在下方时尖角向上，在上方时尖角向下
                if (!showAbove) GuideTrianglePointer(pointingUp = true, color = colors.paperNew)

                // 气泡主体
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(colors.paperNew, RoundedCornerShape(dimensions.cardCornerRadius))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { /* 气泡区域消费点击，不传给背景层 */ }
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 步骤指示
                    Text(
                        text = "步骤 ${content.stepNumber}/3",
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.bronze,
                        fontFamily = inkKaiFamily,
                        letterSpacing = 1.sp
                    )

                    Spacer(Modifier.height(8.dp))

                    // 标题
                    Text(
                        text = content.title,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily
                        ),
                        color = colors.inkDense,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(4.dp))

                    // 描述
                    Text(
                        text = content.description,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                        color = colors.inkMedium,
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(14.dp))

                    // 操作区
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 进度点
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // Dots 1..3 are compared with stepNumber; the current one is drawn
                            // larger and in cinnabar.
                            for (i in 1..3) {
                                val active = i == content.stepNumber
                                Box(
                                    Modifier
                                        .size(if (active) 8.dp else 6.dp)
                                        .background(
                                            if (active) colors.cinnabar else colors.inkWash,
                                            CircleShape
                                        )
                                )
                            }
                        }
                        
                        Spacer(Modifier.width(24.dp))

                        // 按钮
                        if (step != FortuneGuideStep.OPEN_ENVELOPE) {
                            // Hidden on the first step because any tap already advances there. On
                            // the last step the label reads "完成" but still calls onNextStep, so
                            // the caller decides what finishing does.
                            Text(
                                text = if (step == FortuneGuideStep.SEE_ADVICE) "完成" else "下一步",
                                modifier = Modifier.clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null
                                ) { onNextStep() },
                                color = colors.cinnabar,
                                fontFamily = inkKaiFamily,
                                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
                            )
                            Spacer(Modifier.width(16.dp))
                        }
                        // Skip appears on every step and always goes through onDismiss.
                        Text(
                            text = "跳过",
                            modifier = Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) { onDismiss() },
                            color = colors.inkWash,
                            fontFamily = inkKaiFamily,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                
                // When the bubble is above the card, the pointer is drawn after the body so its
                // tip faces down toward the card. Because the column centres it, the pointer stays
                // at the horizontal centre rather than lining up with the card's x position.
                if (showAbove) GuideTrianglePointer(pointingUp = false, color = colors.paperNew)
            }
        }
    }
}

/**
 * Draws a filled 16×8dp triangle. Pointing up, the apex is at top-centre with the base along the
 * bottom; pointing down, the base runs along the top and the apex sits at bottom-centre. close()
 * seals the path so drawPath fills it.
 */
@Composable
private fun GuideTrianglePointer(pointingUp: Boolean, color: Color) {
    Canvas(Modifier.size(width = 16.dp, height = 8.dp)) {
        val path = Path().apply {
            if (pointingUp) {
                moveTo(size.width / 2, 0f)
                lineTo(0f, size.height)
                lineTo(size.width, size.height)
            } else {
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width / 2, size.height)
            }
            close()
        }
        drawPath(path, color)
    }
}

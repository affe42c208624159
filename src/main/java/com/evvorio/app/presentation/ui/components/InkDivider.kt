/*
 * Chooses one drawing composable for the given InkDividerStyle and hands it the caller's color and
 * a modifier padded by the two indents. The padding is built once, before the style switch, so
 * every style gets the same inset.
 */
package com.evvorio.app.presentation.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * 🂡 散件分隔线 (InkDivider)
 *
 * @param modifier 布局修饰符
 * @param style 分隔线样式
 * @param color 分隔线颜色
 * @param indent 分隔线左侧缩进
 * @param endIndent 分隔线右侧缩进
 */
@Composable
fun InkDivider(
    modifier: Modifier = Modifier,
    style: InkDividerStyle = InkDividerStyle.YangYao,
    color: Color = InkWashTheme.colors.inkWash,
    indent: Dp = 0.dp,
    endIndent: Dp = 0.dp
) {
    // indent becomes start padding and endIndent becomes end padding, so the sides swap in
    // right-to-left layouts.
    val paddedModifier = modifier
        .padding(
            start = indent,
            end = endIndent
        )

    // The when lists all seven InkDividerStyle values and has no else, so adding a value to the
    // enum stops compilation until a branch is added here.
    when (style) {
        InkDividerStyle.YangYao -> {
            YaoLine(
                type = YaoType.YANG,
                modifier = paddedModifier,
                color = color
            )
        }

        // Halves the alpha of the given color, so an opaque color is drawn at 0.5 alpha.
        InkDividerStyle.YinYao -> {
            YaoLine(
                type = YaoType.YIN,
                modifier = paddedModifier,
                color = color.copy(alpha = 0.5f)
            )
        }

        InkDividerStyle.DoubleYang -> {
            // The padding goes on the Column, so the two inner lines take no modifier and are
            // placed 6.dp apart.
            Column(
                modifier = paddedModifier,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                YaoLine(
                    type = YaoType.YANG,
                    color = color
                )
                YaoLine(
                    type = YaoType.YANG,
                    color = color
                )
            }
        }

        InkDividerStyle.TrigramQian -> {
            // Ignores the color parameter and always uses the theme's bronzeMuted.
            TrigramDecoration(
                trigram = Trigram.QIAN,
                modifier = paddedModifier,
                color = InkWashTheme.colors.bronzeMuted
            )
        }

        InkDividerStyle.BrushStroke -> {
            // The width is fixed at 120.dp whatever the caller passes.
            BrushStrokeUnderline(
                modifier = paddedModifier,
                width = 120.dp,
                color = color
            )
        }

        InkDividerStyle.RuyiDivider -> {
            RuyiDividerLine(
                modifier = paddedModifier,
                color = color
            )
        }

        InkDividerStyle.SealDivider -> {
            SealDividerLine(
                modifier = paddedModifier,
                color = color
            )
        }
    }
}

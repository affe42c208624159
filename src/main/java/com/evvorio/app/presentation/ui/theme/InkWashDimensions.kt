/*
 * Builds three fixed sets of layout measurements for compact, medium and expanded windows, and a
 * composable that picks one by window size. rememberInkDimensions keys its cache on both size and
 * isNarrow, so it builds a new InkDimensions only when one of them changes. The chosen set reaches
 * screens through LocalInkDimensions. When nothing provides a value, that local falls back to the
 * compact set at normal font scale. Only the compact set reacts to isNarrow; the medium and
 * expanded sets keep responsiveFontScale at 1.0.
 */
package com.evvorio.app.presentation.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 默认（紧凑）维度参数 */
fun compactDimensions(isNarrow: Boolean = false): InkDimensions = InkDimensions(
    screenPadding = 16.dp,
    itemSpacing = 12.dp,
    sectionSpacing = 16.dp,
    gridColumns = 2,
    cardRadius = 6.dp,
    iconSize = 24.dp,
    buttonHeight = 48.dp,
    avatarSize = 64.dp,
    inputHeight = 44.dp,
    spacingMedium = 12.dp,
    inkStrokeWidth = 2.dp,
    paperRadius = 8.dp,
    cardPaddingHorizontal = 16.dp,
    cardPaddingVertical = 16.dp,
    spacingSmall = 4.dp,
    spacingLarge = 32.dp,
    borderWidth = 2.dp,
    watermarkOpacity = 0.12f,
    qimenCellPadding = 4.dp,
    bottomNavHeight = 56.dp,
    categoryBarHeight = 44.dp,
    buttonCornerRadius = 6.dp,
    chipCornerRadius = 16.dp,
    dialogCornerRadius = 12.dp,
    qimenCellCornerRadius = 4.dp,
    yaoLineHeight = 3.dp,
    yinYaoGapRatio = 0.2f,
    responsiveFontScale = if (isNarrow) 0.85f else 1.0f
)

/** 中等维度参数 */
fun mediumDimensions(): InkDimensions = InkDimensions(
    screenPadding = 24.dp,
    itemSpacing = 16.dp,
    sectionSpacing = 20.dp,
    gridColumns = 3,
    cardRadius = 10.dp,
    iconSize = 28.dp,
    buttonHeight = 52.dp,
    avatarSize = 72.dp,
    inputHeight = 48.dp,
    spacingMedium = 14.dp,
    inkStrokeWidth = 2.dp,
    paperRadius = 10.dp,
    cardPaddingHorizontal = 18.dp,
    cardPaddingVertical = 18.dp,
    spacingSmall = 6.dp,
    spacingLarge = 36.dp,
    borderWidth = 2.dp,
    watermarkOpacity = 0.12f,
    qimenCellPadding = 6.dp,
    bottomNavHeight = 60.dp,
    categoryBarHeight = 48.dp,
    buttonCornerRadius = 8.dp,
    chipCornerRadius = 18.dp,
    dialogCornerRadius = 14.dp,
    qimenCellCornerRadius = 6.dp,
    yaoLineHeight = 3.dp,
    yinYaoGapRatio = 0.2f,
    responsiveFontScale = 1.0f
)

/** 扩展维度参数 */
fun expandedDimensions(): InkDimensions = InkDimensions(
    screenPadding = 32.dp,
    itemSpacing = 20.dp,
    sectionSpacing = 24.dp,
    gridColumns = 4,
    cardRadius = 12.dp,
    iconSize = 32.dp,
    buttonHeight = 56.dp,
    avatarSize = 80.dp,
    inputHeight = 52.dp,
    spacingMedium = 16.dp,
    inkStrokeWidth = 2.dp,
    paperRadius = 12.dp,
    cardPaddingHorizontal = 20.dp,
    cardPaddingVertical = 20.dp,
    spacingSmall = 8.dp,
    spacingLarge = 40.dp,
    borderWidth = 3.dp,
    watermarkOpacity = 0.12f,
    qimenCellPadding = 8.dp,
    bottomNavHeight = 64.dp,
    categoryBarHeight = 52.dp,
    buttonCornerRadius = 10.dp,
    chipCornerRadius = 20.dp,
    dialogCornerRadius = 16.dp,
    qimenCellCornerRadius = 8.dp,
    yaoLineHeight = 4.dp,
    yinYaoGapRatio = 0.2f,
    responsiveFontScale = 1.0f
)

/** 按窗口尺寸记住对应的维度参数 */
@Composable
fun rememberInkDimensions(
    size: InkWindowSize = InkWindowSize.COMPACT,
    isNarrow: Boolean = false
): InkDimensions = remember(size, isNarrow) {
    // isNarrow is passed only to the compact builder. So COMPACT with isNarrow true gives
    // responsiveFontScale 0.85, while MEDIUM with isNarrow true still gives 1.0.
    when (size) {
        InkWindowSize.COMPACT -> compactDimensions(isNarrow)
        InkWindowSize.MEDIUM -> mediumDimensions()
        InkWindowSize.EXPANDED -> expandedDimensions()
    }
}

/**
 * Because this local is static, providing a new value recomposes the whole subtree under the
 * provider rather than only the places that read it. That suits values that change only when the
 * window size class or narrowness changes.
 */
val LocalInkDimensions = staticCompositionLocalOf { compactDimensions() }

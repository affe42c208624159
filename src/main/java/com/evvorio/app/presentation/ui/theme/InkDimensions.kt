package com.evvorio.app.presentation.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * Ink-wash layout and sizing tokens.
 *
 * 墨韵设计维度参数。The size sets in InkWashDimensions.kt fill the constructor; the names below
 * that repeat one of its slots read that slot.
 */
data class InkDimensions(
    val screenPadding: Dp,
    val itemSpacing: Dp,
    val sectionSpacing: Dp,
    val gridColumns: Int,          // 网格列数
    val cardRadius: Dp,
    val iconSize: Dp,
    val buttonHeight: Dp,
    val avatarSize: Dp,
    val inputHeight: Dp,
    val spacingMedium: Dp,
    val inkStrokeWidth: Dp,
    val paperRadius: Dp,
    val cardPaddingHorizontal: Dp,
    val cardPaddingVertical: Dp,
    val spacingSmall: Dp,
    val spacingLarge: Dp,
    val borderWidth: Dp,

    val watermarkOpacity: Float,   // 墨点/水印透明度
    val responsiveFontScale: Float, // 响应式字体缩放

    val qimenCellPadding: Dp,
    val bottomNavHeight: Dp,
    val categoryBarHeight: Dp,
    val buttonCornerRadius: Dp,
    val chipCornerRadius: Dp,
    val dialogCornerRadius: Dp,
    val qimenCellCornerRadius: Dp,
    val yaoLineHeight: Dp,
    val yinYaoGapRatio: Float,
) {
    val cardGap: Dp get() = itemSpacing
    val cardPadding: Dp get() = cardPaddingHorizontal
    val featureColumns: Int get() = gridColumns
    val cardCornerRadius: Dp get() = cardRadius
    val inkCardCornerRadius: Dp get() = paperRadius
    val fontScale: Float get() = responsiveFontScale
}

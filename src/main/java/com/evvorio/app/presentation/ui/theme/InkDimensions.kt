package com.evvorio.app.presentation.ui.theme

import androidx.compose.ui.unit.Dp

/**
 * Ink-wash layout and sizing tokens.
 */
data class InkDimensions(
    val screenPadding: Dp,
    val cardGap: Dp,
    val cardPadding: Dp,
    val featureColumns: Int,
    val qimenCellPadding: Dp,
    val iconSize: Dp,
    val buttonHeight: Dp,
    val bottomNavHeight: Dp,
    val categoryBarHeight: Dp,
    val cardCornerRadius: Dp,
    val inkCardCornerRadius: Dp,
    val buttonCornerRadius: Dp,
    val chipCornerRadius: Dp,
    val dialogCornerRadius: Dp,
    val qimenCellCornerRadius: Dp,
    val sectionSpacing: Dp,
    val yaoLineHeight: Dp,
    val yinYaoGapRatio: Float,
    val fontScale: Float,
)

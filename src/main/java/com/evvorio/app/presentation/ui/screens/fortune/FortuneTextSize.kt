/*
 * Central sp font sizes for the fortune screen's title, seal chip, scores and quote mark.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.ui.unit.sp

internal object FortuneTextSize {
    val screenTitle = 20.sp
    val sealChip = 8.sp
    val overallScore = 28.sp
    val scoreRing = 16.sp
    val quoteMark = 16.sp
}

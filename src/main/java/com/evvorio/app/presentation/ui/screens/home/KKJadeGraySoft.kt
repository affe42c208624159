package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color

/**
 * 玉灰柔和色板：月相小图（[MoonPhaseGraphic]）的月面、金箔描边与说明文字。
 * Fixed colours, as they are read inside draw code rather than from the theme.
 */
internal object KKJadeGraySoft {
    val Ivory = Color(0xFFF2EDE0)
    val GoldLeaf = Color(0xFFC9A55C)
    val TextSecondary = Color(0xFF9AA39E)
}

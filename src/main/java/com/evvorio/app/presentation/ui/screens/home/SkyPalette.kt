package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color

/**
 * 天象渲染色板。
 *
 * @property wash 背景晕染色。
 * @property glow 光晕色。
 */
data class SkyPalette(
    val wash: Color,
    val glow: Color
)

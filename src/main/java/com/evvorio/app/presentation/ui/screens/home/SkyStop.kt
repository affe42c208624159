package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.Color

/**
 * 按时辰划分的天色色标。
 */
internal data class SkyStop(val hour: Float, val wash: Color, val glow: Color)

package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.ui.graphics.GraphicsLayerScope

/** 将图层透明度设为 0，隐藏内容。 */
private val ZeroAlphaLayer: GraphicsLayerScope.() -> Unit = { alpha = 0f }

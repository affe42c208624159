package com.evvorio.app.presentation.ui.theme

import androidx.compose.runtime.Composable

/**
 * CompositionLocal 访问点
 *
 * 在 Composable 中通过以下方式获取墨韵主题值：
 * ```
 * InkWashTheme.colors.cinnabar
 * InkWashTheme.dimensions.spacingMedium
 * ```
 */
object InkWashTheme {
    /**
     * Without a provider this yields the light palette.
     */
    val colors: InkWashColors
        @Composable
        get() = LocalInkWashColors.current

    /**
     * Without a provider this yields compact dimensions.
     */
    val dimensions: InkDimensions
        @Composable
        get() = LocalInkDimensions.current
}

package com.evvorio.app.presentation.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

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

    /**
     * [colors] for code that holds the [Composer] itself (lambda pieces written with an explicit
     * composer and change mask) instead of being a @Composable function.
     */
    @OptIn(InternalComposeApi::class)
    @JvmName("colorsOf")
    fun getColors(composer: Composer, changed: Int): InkWashColors = composer.consume(LocalInkWashColors)
}

@Composable
fun InkWashTheme(content: @Composable () -> Unit) {
    val extendedColors = inkWashLightColors()
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val isNarrow = screenWidth < 360.dp
    // Widths under 600dp map to COMPACT, 600–839dp to MEDIUM, and anything wider to EXPANDED. For
    // example, 411dp gives COMPACT with isNarrow false.
    val inkDims = rememberInkDimensions(
        when {
            screenWidth < 600.dp -> InkWindowSize.COMPACT
            screenWidth < 840.dp -> InkWindowSize.MEDIUM
            else -> InkWindowSize.EXPANDED
        },
        isNarrow
    )

    val view = LocalView.current
    // Layout previews have no Activity window, so the bar styling is skipped there.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bars are restyled every time
        // the theme recomposes.
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = extendedColors.inkDeepest.toArgb()
            window.navigationBarColor = extendedColors.inkDeepest.toArgb()
            val insetsCtrl = WindowCompat.getInsetsController(window, view)
            insetsCtrl.isAppearanceLightStatusBars = true
            insetsCtrl.isAppearanceLightNavigationBars = true
        }
    }

    CompositionLocalProvider(
        LocalInkWashColors provides extendedColors,
        LocalInkDimensions provides inkDims,
    ) {
        MaterialTheme(
            colorScheme = inkWashLightColorScheme,
            typography = InkWashTypography,
            content = content,
        )
    }
}

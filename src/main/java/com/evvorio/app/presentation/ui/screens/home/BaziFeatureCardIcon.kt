/*
 * Renders the card's badge as a callable composable, drawing BaGuaIcon in the theme's cinnabar
 * colour.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.Composable

import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 命盘征象入口 - 八卦卦象徽标
 */
class BaziFeatureCardIcon(private val colors: InkWashColors) {
    @Composable
    operator fun invoke() {
        BaGuaIcon(colors.cinnabar)
    }

}

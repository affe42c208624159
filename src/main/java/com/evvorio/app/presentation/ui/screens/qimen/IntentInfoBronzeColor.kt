/*
 * Gives the theme's bronze color through a composable lambda, so it can only be read inside
 * composition.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.evvorio.app.presentation.ui.theme.InkWashTheme

internal val IntentInfoBronzeColor: @Composable () -> Color = { InkWashTheme.colors.bronze }

/*
 * Bundles an intent's code, label and icon with a color readable only during composition.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal data class IntentInfo(
    val code: String,
    val label: String,
    val icon: String,
    val color: @Composable () -> Color,
)

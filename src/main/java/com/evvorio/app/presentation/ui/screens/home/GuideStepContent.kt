/*
 * Bundles the title, description and step number shown for one guide step.
 */
package com.evvorio.app.presentation.ui.screens.home

internal data class GuideStepContent(
    val title: String,
    val description: String,
    val stepNumber: Int,
)

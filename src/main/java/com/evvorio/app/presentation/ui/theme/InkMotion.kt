package com.evvorio.app.presentation.ui.theme

import androidx.compose.animation.core.spring

/**
 * Shared spring specs for interaction and reveal animations.
 */
object InkMotion {
    /**
     * A damping ratio below 1 overshoots. revealSpring's 0.5 bounces more, and its lower stiffness
     * makes it slower.
     */
    val interactionSpring = spring<Float>(
        dampingRatio = 0.6f,
        stiffness = 600f,
    )

    val revealSpring = spring<Float>(
        dampingRatio = 0.5f,
        stiffness = 300f,
    )
}

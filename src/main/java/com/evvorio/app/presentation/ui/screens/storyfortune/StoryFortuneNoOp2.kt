/*
 * A second empty callback whose invocation has no effect at all.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

internal val storyFortuneNoOp2: () -> Unit = {}

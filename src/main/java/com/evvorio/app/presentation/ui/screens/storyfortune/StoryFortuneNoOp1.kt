/*
 * Empty callback for places that need a lambda but should do nothing.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

internal val storyFortuneNoOp1: () -> Unit = {}

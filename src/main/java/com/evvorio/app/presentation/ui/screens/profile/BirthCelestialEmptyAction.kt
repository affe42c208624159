/*
 * A shared no-op callback for slots that need a click handler.
 */
package com.evvorio.app.presentation.ui.screens.profile

internal val emptyAction: () -> Unit = {}

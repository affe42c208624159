/*
 * Shared no-op callback; invoking this singleton does nothing at all.
 */
package com.evvorio.app.presentation.ui.screens.home

internal object HomeScreenEmptyAction7 : () -> Unit { override fun invoke() {} }

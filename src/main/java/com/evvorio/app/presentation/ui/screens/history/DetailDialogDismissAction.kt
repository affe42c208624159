/*
 * Wraps a dismiss callback in a lambda that calls it.
 */
package com.evvorio.app.presentation.ui.screens.history

internal fun detailDialogDismissAction(onDismiss: () -> Unit): () -> Unit = { onDismiss() }

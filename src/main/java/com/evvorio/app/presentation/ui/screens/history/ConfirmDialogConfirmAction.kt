/*
 * Wraps a confirm callback in a lambda that calls it.
 */
package com.evvorio.app.presentation.ui.screens.history

internal fun confirmDialogConfirmAction(onConfirm: () -> Unit): () -> Unit = { onConfirm() }

/*
 * Wraps a delete callback in a lambda that calls it.
 */
package com.evvorio.app.presentation.ui.screens.history

internal fun detailDialogDeleteAction(onDelete: () -> Unit): () -> Unit = { onDelete() }

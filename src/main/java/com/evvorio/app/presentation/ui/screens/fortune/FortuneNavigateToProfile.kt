package com.evvorio.app.presentation.ui.screens.fortune

/** 调用 [onNavigateToProfile]；未提供时不做任何事 */
internal fun rememberFortuneNavigateToProfile(
    onNavigateToProfile: (() -> Unit)?,
): () -> Unit = {
    onNavigateToProfile?.invoke()
}

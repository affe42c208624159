package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Hero 入场序列：markHeroEntered 标记已入场。
 */
internal fun markHeroEntered(heroEnteredState: MutableState<Boolean>): suspend CoroutineScope.() -> Unit = {
    heroEnteredState.value = true
}

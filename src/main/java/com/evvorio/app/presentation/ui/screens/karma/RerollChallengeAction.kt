/*
 * Replaces the selected challenge index with a random, different index.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableIntState

import kotlin.random.Random

/**
 * 重抽别的挑战（不能与当前相同）
 * @param currentIndex 当前选中的挑战索引
 */
internal class RerollChallengeAction(
    private val currentIndex: MutableIntState,
    private val allOptions: List<DisplayedChallenge>,
) : () -> Unit {
    override fun invoke() {
        // The offset is between 1 and size-1, so with 4 options and current 2, an offset of 3
        // gives (2+3)%4 = 1 and never 2; it needs at least two options.
        val offset = 1 + (0 until allOptions.size - 1).random(Random)
        val newIndex = (currentIndex.intValue + offset) % allOptions.size
        currentIndex.intValue = newIndex
    }
}

/*
 * Immutable value for one entry of IChingHexagram.yao: a position, whether it is yang, and two
 * texts.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

data class Yao(
    val position: Int,
    val isYang: Boolean,
    val text: String,
    val xiang: String
)

/*
 * Immutable value for one hexagram: number, name, two trigram strings, three texts and a list of
 * Yao entries.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

data class IChingHexagram(
    val number: Int,
    val name: String,
    val upperTrigram: String,
    val lowerTrigram: String,
    val tuan: String,
    val xiang: String,
    val yao: List<Yao>,
    val judgment: String
)

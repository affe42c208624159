/*
 * The payload carried in LingqianApiResponse.data, pairing one Lingqian with a question string.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

data class LingqianApiResult(
    val lingqian: Lingqian,
    val question: String
)

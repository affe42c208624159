/*
 * Groups four strings of display text for one named line entry.
 */
package com.evvorio.app.presentation.ui.screens.home

data class QianLineInfo(
    val lineName: String,
    val lineDesc: String,
    val starPhenomenon: String,
    val earthlyMeaning: String
)

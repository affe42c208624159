package com.evvorio.app.presentation.ui.screens.fortune

/**
 * Value holder; equality and copy cover all six fields, including isNew.
 */
data class MoonWellnessInsert(
    val label:    String,
    val subtitle: String,
    val yi:       List<String>,
    val ji:       List<String>,
    val poem:     String,
    val isNew:    Boolean,
)

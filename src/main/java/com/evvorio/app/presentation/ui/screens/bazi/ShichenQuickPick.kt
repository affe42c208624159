package com.evvorio.app.presentation.ui.screens.bazi

/** 时辰快选项 */
internal data class ShichenQuickPick(
    val label: String,
    val range: String,
    val pickHour: Int,
    val pickMinute: Int,
    val containsHour: (Int) -> Boolean,
)

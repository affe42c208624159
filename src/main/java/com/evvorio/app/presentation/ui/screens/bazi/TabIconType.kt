/*
 * Closed set of four tab icon styles, so a when over TabIconType needs no else branch.
 */
package com.evvorio.app.presentation.ui.screens.bazi

/**
 * 标签图标样式
 */
internal sealed class TabIconType {
    data object Stats : TabIconType()
    data object Relations : TabIconType()
    data object Climate : TabIconType()
    data object Trend : TabIconType()
}

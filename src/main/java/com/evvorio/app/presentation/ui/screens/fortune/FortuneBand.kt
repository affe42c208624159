/*
 * Fixed set of four page bands, each pairing a display label with an anchor key string, ordered as
 * declared.
 */
package com.evvorio.app.presentation.ui.screens.fortune

/** 运势页分带：显示标签及对应的锚点 key */
internal enum class FortuneBand(val label: String, val anchorKey: String) {
    OVERVIEW("总览", "overall-hero"),
    TIMING("择时", "band-timing"),
    CATEGORY("分项", "category-header"),
    GUIDANCE("指引", "band-guidance")
}

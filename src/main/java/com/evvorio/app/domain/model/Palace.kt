package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element

// ── 奇门遁甲 ──

data class Palace(
    val position: QimenPosition,
    val tianPanStem: String = "",
    val diPanStem: String = "",
    val door: QimenDoor? = null,
    val star: QimenStar,
    val spirit: QimenSpirit? = null,
    val element: Element,
    val isKongWang: Boolean = false,
    val isMaXing: Boolean = false,
    val isCiGong: Boolean = false,
    val rest: String = ""
)

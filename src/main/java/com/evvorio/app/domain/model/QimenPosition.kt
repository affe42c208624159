/*
 * Defines the nine palaces by index 1–9, each with its element, yin-yang, trigram symbol, name and
 * text label. fromIndex maps a number back to a palace and falls back to KAN when no index
 * matches.
 */
package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Yinyang

/**
 * 九宫定义 - 奇门遁甲核心
 */
enum class QimenPosition(
    val index: Int,
    val element: Element,      // 所属五行
    val yinyang: Yinyang,      // 阴阳
    val bagua: String,         // 八卦符号
    val guaName: String,       // 卦名
    val guaYinYang: String,    // 卦阴阳
) {
    KAN(1, Element.WATER, Yinyang.YANG, "☵", "坎", "阳"),
    KUN(2, Element.EARTH, Yinyang.YIN, "☷", "坤", "阴"),
    ZHEN(3, Element.WOOD, Yinyang.YANG, "☳", "震", "阳"),
    XUN(4, Element.WOOD, Yinyang.YIN, "☴", "巽", "阴"),
    /**
     * The centre palace has no trigram, so its symbol, name and label all use "中", while its
     * yinyang is still YANG.
     */
    ZHONGGONG(5, Element.EARTH, Yinyang.YANG, "中", "中", "中"),
    QIAN(6, Element.METAL, Yinyang.YANG, "☰", "乾", "阳"),
    DUI(7, Element.METAL, Yinyang.YIN, "☱", "兑", "阴"),
    GEN(8, Element.EARTH, Yinyang.YANG, "☶", "艮", "阳"),
    LI(9, Element.FIRE, Yinyang.YIN, "☲", "离", "阴");

    companion object {
        /**
         * A linear search over the nine entries; any index outside 1–9, such as 0 or 10, returns
         * KAN instead of throwing.
         */
        fun fromIndex(index: Int): QimenPosition = 
            entries.firstOrNull { it.index == index } ?: entries.first { it.index == 1 }
    }
}

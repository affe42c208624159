/*
 * Lists the ten heavenly stems, each with an index from 0 to 9 in declaration order, a Chinese
 * character, an element and yin or yang.
 */
package com.evvorio.app.domain.model.enums

enum class StemType(val index: Int, val chinese: String, val element: Element, val yinyang: Yinyang) {
    /**
     * Stems come in pairs that share one element, with the even index YANG and the odd index YIN,
     * so index / 2 equals the Element ordinal; for example, GENG at 6 gives 3, which is METAL.
     */
    JIA(0, "甲", Element.WOOD, Yinyang.YANG),
    YI(1, "乙", Element.WOOD, Yinyang.YIN),
    BING(2, "丙", Element.FIRE, Yinyang.YANG),
    DING(3, "丁", Element.FIRE, Yinyang.YIN),
    WU(4, "戊", Element.EARTH, Yinyang.YANG),
    JI(5, "己", Element.EARTH, Yinyang.YIN),
    GENG(6, "庚", Element.METAL, Yinyang.YANG),
    XIN(7, "辛", Element.METAL, Yinyang.YIN),
    REN(8, "壬", Element.WATER, Yinyang.YANG),
    GUI(9, "癸", Element.WATER, Yinyang.YIN)
}

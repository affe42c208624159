/*
 * Lists the twelve earthly branches in a fixed order, each with an index from 0 to 11 that matches
 * its declaration order, its Chinese character, its zodiac animal, its element, yin or yang, and
 * its hidden stems.
 */
package com.evvorio.app.domain.model.enums

enum class BranchType(
    val index: Int,
    val chinese: String,
    val zodiac: String,
    val element: Element,
    val yinyang: Yinyang,
    val hiddenStems: List<StemType>
) {
    /**
     * Yin and yang alternate with the index: even indices are YANG and odd ones are YIN, as with
     * ZI at 0 and CHOU at 1.
     */
    ZI(0, "子", "鼠", Element.WATER, Yinyang.YANG, listOf(StemType.GUI)),
    /**
     * Each hiddenStems list holds one to three stems, and its first stem always shares the
     * branch's element; for example, CHOU (EARTH) starts with JI (EARTH).
     */
    CHOU(1, "丑", "牛", Element.EARTH, Yinyang.YIN, listOf(StemType.JI, StemType.GUI, StemType.XIN)),
    YIN(2, "寅", "虎", Element.WOOD, Yinyang.YANG, listOf(StemType.JIA, StemType.BING, StemType.WU)),
    MAO(3, "卯", "兔", Element.WOOD, Yinyang.YIN, listOf(StemType.YI)),
    CHEN(4, "辰", "龙", Element.EARTH, Yinyang.YANG, listOf(StemType.WU, StemType.YI, StemType.GUI)),
    SI(5, "巳", "蛇", Element.FIRE, Yinyang.YIN, listOf(StemType.BING, StemType.WU, StemType.GENG)),
    WU(6, "午", "马", Element.FIRE, Yinyang.YANG, listOf(StemType.DING, StemType.JI)),
    WEI(7, "未", "羊", Element.EARTH, Yinyang.YIN, listOf(StemType.JI, StemType.DING, StemType.YI)),
    SHEN(8, "申", "猴", Element.METAL, Yinyang.YANG, listOf(StemType.GENG, StemType.REN, StemType.WU)),
    YOU(9, "酉", "鸡", Element.METAL, Yinyang.YIN, listOf(StemType.XIN)),
    XU(10, "戌", "狗", Element.EARTH, Yinyang.YANG, listOf(StemType.WU, StemType.XIN, StemType.DING)),
    HAI(11, "亥", "猪", Element.WATER, Yinyang.YIN, listOf(StemType.REN, StemType.JIA))
}

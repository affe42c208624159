/*
 * Lists lingqian kinds, each with a Chinese display name, plus companion helpers for picking one
 * or listing all names.
 */
package com.evvorio.app.domain.model.enums

enum class LingqianType(val displayName: String) {
    LVZU("吕祖灵签"),
    TUDIGONG("土地公灵签"),
    HUANGDAXIAN("黄大仙灵签"),
    MAZU("妈祖灵签"),
    GUANDI("关帝灵签"),
    CAISHEN("财神灵签"),
    WENSHU("文殊菩萨灵签"),
    KONZI("孔子灵签"),
    GUANGONG("关公灵签"),
    ZAOJUN("灶神灵签"),
    ZHUGE("诸葛灵签"),
    GUANYIN("观音灵签"),
    YUHUANG("玉皇大帝灵签"),
    BEIDI("北帝灵签"),
    XIWANGMU("西王母灵签"),
    TAISUI("太岁灵签"),
    YUELAO("月老灵签");

    companion object {
        /**
         * Picks uniformly from values(), which builds a new array on each call; allDisplayNames
         * returns names in declaration order.
         */
        fun random(): LingqianType = values().random()
        
        fun allDisplayNames(): List<String> = values().map { it.displayName }
    }
}

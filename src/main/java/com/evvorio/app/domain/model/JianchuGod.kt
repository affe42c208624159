/*
 * Models the twelve Jianchu day values with name, meaning, auspicious flag and suitable and
 * avoided activities, chosen by day index.
 */
package com.evvorio.app.domain.model

/**
 * 建除十二值神
 */
enum class JianchuGod(
    val chinese: String,
    val description: String,
    val isAuspicious: Boolean,
    val suitable: String,
    val avoid: String,
) {
    /**
     * Declaration order sets the index: JIAN is 0, BI is 11.
     */
    JIAN("建", "主建立、开始之事", true, "建造、出行、交易", "动土、嫁娶"),
    CHU("除", "主消除、转移之事", true, "除秽、疗病、嫁娶", "诉讼、争吵"),
    MAN("满", "主圆满、收获之事", true, "祈福、祭祀、开业", "动土、安葬"),
    PING("平", "主平稳、普通之事", false, "整理、清洁、平治", "嫁娶、开业"),
    DING("定", "主固定、决定之事", true, "立约、交易、置产", "诉讼、词讼"),
    ZHI("执", "主执掌、掌控之事", true, "捕捉、捉贼、祈福", "嫁娶、迁移"),
    PO("破", "主破坏、冲破之事", false, "拆卸、破除、坏垣", "嫁娶、纳采"),
    WEI("危", "主危险、警惕之事", false, "警戒、巡视、防备", "开业、嫁娶"),
    CHENG("成", "主成功、成就之事", true, "成就、祈福、嫁娶", "诉讼、词讼"),
    SHOU("收", "主收获、收藏之事", true, "收藏、纳财、捕捉", "出行、动土"),
    KAI("开", "主开始、开放之事", true, "开业、开张、祈福", "安葬、动土"),
    BI("闭", "主封闭、隐藏之事", false, "填坑、塞穴、固守", "嫁娶、出行");
    
    companion object {
        fun fromDayIndex(lunarDayBranchIndex: Int): JianchuGod {
            // The index wraps by remainder, so 13 gives 1, which is CHU; a negative index leaves a
            // negative remainder, and the lookup throws.
            return entries[lunarDayBranchIndex % 12]
        }
    }
}

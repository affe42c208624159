/*
 * Defines twelve constants in fixed declaration order, each pairing a Chinese character with a
 * short Chinese description.
 */
package com.evvorio.app.domain.model

enum class MonthSha(val chinese: String, val description: String) {
    JIAN("建", "主建立、开始"),
    CHU("除", "主消除、转移"),
    MAN("满", "主圆满、收获"),
    PING("平", "主平稳、普通"),
    DING("定", "主固定、决定"),
    ZHI("执", "主执掌、掌控"),
    PO("破", "主破坏、冲破"),
    WEI("危", "主危险、警惕"),
    CHENG("成", "主成功、成就"),
    SHOU("收", "主收获、收藏"),
    KAI("开", "主开始、开放"),
    BI("闭", "主封闭、隐藏")
}

/*
 * Maps each of the eight trigrams to its three yao lines, listed bottom to top. Order alone
 * separates ZHEN from GEN and XUN from DUI.
 */
package com.evvorio.app.presentation.ui.components

/**
 * 八卦类型枚举
 */
enum class Trigram(val lines: List<YaoType>) {
    QIAN(listOf(YaoType.YANG, YaoType.YANG, YaoType.YANG)),   // ☰ 乾
    KUN(listOf(YaoType.YIN, YaoType.YIN, YaoType.YIN)),       // ☷ 坤
    ZHEN(listOf(YaoType.YANG, YaoType.YIN, YaoType.YIN)),     // ☳ 震
    XUN(listOf(YaoType.YIN, YaoType.YANG, YaoType.YANG)),     // ☴ 巽
    KAN(listOf(YaoType.YIN, YaoType.YANG, YaoType.YIN)),      // ☵ 坎
    LI(listOf(YaoType.YANG, YaoType.YIN, YaoType.YANG)),      // ☲ 离
    GEN(listOf(YaoType.YIN, YaoType.YIN, YaoType.YANG)),      // ☶ 艮
    DUI(listOf(YaoType.YANG, YaoType.YANG, YaoType.YIN))      // ☱ 兑
}

package com.evvorio.app.presentation.ui.components

/**
 * 分隔线样式
 */
enum class InkDividerStyle {
    /** 单阳爻实线 — 最常用的分隔线 */
    YangYao,

    /** 单阴爻虚线 — 次级分割 */
    YinYao,

    /** 双阳爻短线 — 两段式内容的分隔 */
    DoubleYang,

    /** 三横线·乾卦 — 强内容区块之间的视觉停顿 */
    TrigramQian,

    /** 笔触线条 — 书法笔锋片段 */
    BrushStroke,

    /** 如意纹分隔 — 吉祥区域边界 */
    RuyiDivider,

    /** 系统级(印章) — 系统信息与内容的分隔 */
    SealDivider
}

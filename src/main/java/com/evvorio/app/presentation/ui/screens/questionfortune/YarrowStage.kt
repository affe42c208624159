package com.evvorio.app.presentation.ui.screens.questionfortune

/**
 * Shared by the ritual, its hold gesture and its canvas drawer.
 */
internal enum class YarrowStage {
    Idle,        // 等待开始
    Holding,     // 托住蓍草柄
    Counting,    // 分二成两
    Revealing    // 显示结果
}

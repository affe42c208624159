package com.evvorio.app.presentation.ui.screens.questionfortune

/**
 * File-private, so only code in this file can use these stages.
 */
private enum class YarrowStage {
    Idle,        // 等待开始
    Holding,     // 托住蓍草柄
    Counting,    // 分二成两
    Revealing    // 显示结果
}

package com.evvorio.app.presentation.ui.components

/**
 * 单项级联动画状态。
 *
 * @param alpha 透明度
 * @param offsetYDp 沿 Y 轴的偏移量（dp）
 */
data class StaggeredItemState(val alpha: Float, val offsetYDp: Float)

package com.evvorio.app.presentation.ui.components

import androidx.annotation.DrawableRes

/**
 * 底部导航项
 *
 * @param label 标签文字
 * @param iconRes Drawable资源ID
 * @param isCenter 是否为中心 CTA
 * @param badgeCount 角标数字
 */
data class InkNavItem(
    val label: String,
    @DrawableRes val iconRes: Int,
    val isCenter: Boolean = false,
    val badgeCount: Int = 0
)

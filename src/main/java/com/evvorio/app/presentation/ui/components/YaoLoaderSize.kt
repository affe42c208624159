/*
 * Three loader size presets, declared in order from small to large.
 */
package com.evvorio.app.presentation.ui.components

/**
 * 尺寸表
 */
enum class YaoLoaderSize {
    SMALL,
    MEDIUM,
    LARGE,
}

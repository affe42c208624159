package com.evvorio.app.presentation.ui.components

/**
 * Ink Motion Card 样式变体
 */
enum class InkCardVariant {
    /**
     * Entry order fixes each ordinal, so inserting or reordering entries shifts any ordinal-based
     * values.
     */
    Standard,
    Featured,
    Elevated,
    Outlined
}

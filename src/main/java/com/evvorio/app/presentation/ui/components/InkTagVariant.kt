package com.evvorio.app.presentation.ui.components

/**
 * How an ink tag is painted.
 */
enum class InkTagVariant {
    /**
     * The declaration order fixes each constant's ordinal.
     */
    Filled,
    Outlined,
    Brush,
}

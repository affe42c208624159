package com.evvorio.app.presentation.ui.components

/**
 * Ink Motion Button 样式变体
 */
enum class InkButtonVariant {
    /**
     * Declaration order sets each ordinal, so reordering entries changes any ordinal-based
     * comparison or storage.
     */
    Primary,
    Secondary,
    Tertiary,
    Ghost,
    Bronze
}

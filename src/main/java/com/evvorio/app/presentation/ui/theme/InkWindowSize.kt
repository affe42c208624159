/*
 * Names three ordered window-size classes, from smallest to largest.
 */
package com.evvorio.app.presentation.ui.theme

enum class InkWindowSize { COMPACT, MEDIUM, EXPANDED }

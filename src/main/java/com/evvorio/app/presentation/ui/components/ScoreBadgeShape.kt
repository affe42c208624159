package com.evvorio.app.presentation.ui.components

/**
 * 分数徽章形状。
 *
 * - [Circle]：圆章。
 * - [Square]：方章。
 */
enum class ScoreBadgeShape { Circle, Square }

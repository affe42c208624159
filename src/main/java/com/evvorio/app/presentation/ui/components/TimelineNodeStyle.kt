package com.evvorio.app.presentation.ui.components

/**
 * 时间线节点样式。
 *
 * - [Dot]：圆点。
 * - [Ring]：圆环。
 * - [Diamond]：菱形。
 */
enum class TimelineNodeStyle { Dot, Ring, Diamond }

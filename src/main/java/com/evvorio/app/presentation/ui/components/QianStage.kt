package com.evvorio.app.presentation.ui.components

/**
 * 抽签仪式的阶段。
 *
 * - [Idle]：签筒静置。
 * - [Holding]：按住签筒。
 * - [Flying]：签飞出。
 * - [Revealing]：签底露出。
 */
internal enum class QianStage { Idle, Holding, Flying, Revealing }

/*
 * Wraps the two kinds of timeline signal match so that one list can hold both.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.domain.model.ShenShaTimelineMatch
import com.evvorio.app.domain.model.XingChongHeHaiMatch

/** 时间轨信号行——统一神煞和刑冲合害两种信号类型 */
sealed class SignalItem {
    data class Shensha(val match: ShenShaTimelineMatch) : SignalItem()
    data class Xchh(val match: XingChongHeHaiMatch) : SignalItem()
}

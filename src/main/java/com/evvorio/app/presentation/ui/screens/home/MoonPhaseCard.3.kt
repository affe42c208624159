package com.evvorio.app.presentation.ui.screens.home

import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.domain.utils.MoonPhaseCalculator.MoonPhase

/**
 * The when has no else branch, so every MoonPhase must be listed; a newly added phase stops
 * compilation until it gets a line here.
 */
private fun moonPhaseInterpretation(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
    MoonPhase.NEW_MOON -> "朔月隐晦，天地初静。此日阴极转阳，万象将启，宜藏机蓄势。"
    MoonPhase.WAXING_CRESCENT -> "蛾眉初现，如新芽萌动。月华虽微，生机已萌，是立志与起念的时刻。"
    MoonPhase.FIRST_QUARTER -> "上弦半明，阴阳相持。行事需明辨取舍，此时立断则事成。"
    MoonPhase.WAXING_GIBBOUS -> "月盈将满，气势渐盛。宜乘势而上，把握窗口，趁明而作。"
    MoonPhase.FULL_MOON -> "望月圆满，光华极盛。乃阴阳交泰之时，宜圆满旧事、圆缘归心。"
    MoonPhase.WANING_GIBBOUS -> "月过其盈，气始归敛。宜复盘沉淀，勿贪未竟之功。"
    MoonPhase.LAST_QUARTER -> "下弦半隐，退中有进。宜断舍旧执，为下一轮腾出空间。"
    MoonPhase.WANING_CRESCENT -> "残月将尽，天地归寂。宜休养、宜静守，待朔而后新起。"
}

/**
 * Covers the same eight phases as moonPhaseInterpretation, so both need a new entry together.
 */
private fun moonPhaseDayAdvice(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
    MoonPhase.NEW_MOON -> "许愿、立意、启新事"
    MoonPhase.WAXING_CRESCENT -> "定小目标、启动学习"
    MoonPhase.FIRST_QUARTER -> "做决定、开重要谈"
    MoonPhase.WAXING_GIBBOUS -> "冲刺、结缘、社交"
    MoonPhase.FULL_MOON -> "复盘圆满、感恩、和解"
    MoonPhase.WANING_GIBBOUS -> "整理归档、深度沟通"
    MoonPhase.LAST_QUARTER -> "断舍离、结束旧关系"
    MoonPhase.WANING_CRESCENT -> "冥想、独处、蓄能"
}

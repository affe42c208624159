package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.BaziReverseLookupMatch
import com.evvorio.app.domain.model.enums.BranchType

import java.time.LocalDate
import java.time.LocalTime

/**
 * 选择匹配日期中的一项：解析日期字符串后，将日期与所选时辰的代表时间回调；日期无法解析时不做任何事。
 */
internal fun MatchPickAction(
    match: BaziReverseLookupMatch,
    pickedHourBranch: BranchType,
    onPick: (LocalDate, LocalTime) -> Unit,
): () -> Unit = {
    runCatching { LocalDate.parse(match.date) }.getOrNull()?.let { date ->
        onPick(date, pickedHourBranch.shichenRepresentativeTime())
    }
}

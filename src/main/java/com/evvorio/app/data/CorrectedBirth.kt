package com.evvorio.app.data

import com.evvorio.app.domain.model.TrueSolarTimeInfo
import java.time.LocalDate
import java.time.LocalTime

/** 真太阳时校正后的出生日期、时间及校正信息 */
data class CorrectedBirth(val date: LocalDate, val time: LocalTime, val info: TrueSolarTimeInfo)

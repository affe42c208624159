/*
 * Fills check-in screen state from two independent callback requests: one sets the points balance,
 * and the other marks today as checked in. Either may finish first, and neither clears state when
 * it finds nothing.
 */
package com.evvorio.app.presentation.ui.screens.checkin

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.PointsApiService

import java.time.LocalDate

fun loadCheckinState(
    totalPoints: MutableIntState,
    hasCheckedIn: MutableState<Boolean>,
    checkInMessage: MutableState<String?>
) {
    PointsApiService.getMyAccount { account ->
        if (account != null) totalPoints.intValue =
            account.availablePoints
    }
    PointsApiService.getTransactions(0, 5) { transactions ->
        val today = LocalDate.now().toString()
        // 今日签到记录：EARN 类型、标题含"签到"、创建日期为今天
        val checkedToday = transactions?.any { txn ->
            txn.type == "EARN" &&
            txn.title?.contains("签到") == true &&
            txn.createdAt?.startsWith(today) == true
        } ?: false
        if (checkedToday) {
            hasCheckedIn.value = true
            checkInMessage.value = "今日已签到"
        }
    }
}

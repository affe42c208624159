package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaActionListResponse
import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaCalendar
import com.evvorio.app.data.KarmaDailyChallenge
import com.evvorio.app.data.KarmaDailyScore
import com.evvorio.app.data.KarmaHistoryPage
import com.evvorio.app.data.KarmaMonthlyReport
import com.evvorio.app.data.KarmaRecord
import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.data.KarmaVow
import com.evvorio.app.data.KarmaVowRequest
import com.evvorio.app.data.KarmaWeeklyReview
import com.evvorio.app.domain.model.ApiException
import java.time.LocalDate

/**
 * The karma calls of [KarmaViewModel] as suspend functions: each one is [KarmaApiService], whose calls
 * run on the calling thread and hand their result to the callback before they return.
 */
internal object ApiClient {

    /** Runs [call] and returns what it handed to its callback. */
    @Suppress("UNCHECKED_CAST")
    private inline fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: Any? = null
        call { result = it }
        return result as T
    }

    suspend fun getKarmaActionList() = await<KarmaActionListResponse?> { KarmaApiService.getActions(it) }

    suspend fun getKarmaSummary() = await<KarmaSummary?> { KarmaApiService.getSummary(it) }

    suspend fun getKarmaTodayRecords() = await<List<KarmaRecord>> { KarmaApiService.getDailyRecords(null, it) }

    suspend fun getKarmaWeeklyScores() = await<List<KarmaDailyScore>> { KarmaApiService.getWeeklySummary(it) }

    /** The calendar of the current month. */
    suspend fun getKarmaCalendar(): KarmaCalendar? {
        val today = LocalDate.now()
        return await { KarmaApiService.getCalendar(today.year, today.monthValue, it) }
    }

    suspend fun getActiveKarmaVows() = await<List<KarmaVow>> { KarmaApiService.getVows("active", it) }

    suspend fun getKarmaWeeklyReview() = await<KarmaWeeklyReview?> { KarmaApiService.getWeeklyReview(null, it) }

    suspend fun getKarmaDailyChallenge() = await<KarmaDailyChallenge?> { KarmaApiService.getDailyChallenge(it) }

    /**
     * Records [actionType] for today. The service answers a refusal with null; when today's records
     * already hold this action the refusal is the server's 409 and is thrown as [ApiException].
     */
    suspend fun recordKarmaAction(actionType: String): KarmaRecord? =
        com.evvorio.app.presentation.ui.screens.karma.recordKarmaAction(actionType)
            ?: if (getKarmaTodayRecords().any { it.actionType == actionType }) throw ApiException(409) else null

    suspend fun saveKarmaReflection(text: String) =
        com.evvorio.app.presentation.ui.screens.karma.saveKarmaReflection(text)

    suspend fun createKarmaVow(request: KarmaVowRequest) = await<KarmaVow?> { KarmaApiService.createVow(request, it) }

    suspend fun cancelKarmaVow(vowId: Long) = await<Boolean> { KarmaApiService.cancelVow(vowId, it) }

    suspend fun deleteKarmaRecord(recordId: Long) = await<Boolean> { KarmaApiService.deleteRecord(recordId, it) }

    suspend fun getKarmaMonthlyReport(month: String?) =
        await<KarmaMonthlyReport?> { KarmaApiService.getMonthlyReport(month, it) }

    suspend fun getKarmaHistoryRecords(page: Int, size: Int) =
        await<KarmaHistoryPage?> { KarmaApiService.getHistory(page, size, it) }
}

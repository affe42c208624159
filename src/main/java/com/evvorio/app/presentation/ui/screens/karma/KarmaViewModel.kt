/*
 * Holds the karma screen's state as Compose snapshot properties and fills it from ApiClient. load
 * starts parallel IO requests for the summary, today's records, weekly scores, calendar, vows,
 * weekly review and daily challenge. It settles the loading and error flags only after all of them
 * finish, and it skips unforced calls within a 30-second freshness window. The mutating calls
 * patch local lists after a successful request and then force a reload. History paging and the
 * monthly report have their own loading flags, and callers get outcomes through callbacks run in
 * viewModelScope.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.KarmaActionListResponse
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
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KarmaViewModel : ViewModel() {
    var summary by mutableStateOf<KarmaSummary?>(null)
        internal set
    var actionList by mutableStateOf<KarmaActionListResponse?>(null)
        internal set
    var todayRecords by mutableStateOf<List<KarmaRecord>>(emptyList())
        internal set
    var weeklyScores by mutableStateOf<List<KarmaDailyScore>>(emptyList())
        internal set
    var dailyChallenge by mutableStateOf<KarmaDailyChallenge?>(null)
        internal set
    var calendar by mutableStateOf<KarmaCalendar?>(null)
        internal set
    var activeVows by mutableStateOf<List<KarmaVow>>(emptyList())
        internal set
    var weeklyReview by mutableStateOf<KarmaWeeklyReview?>(null)
        internal set
    var monthlyReport by mutableStateOf<KarmaMonthlyReport?>(null)
        private set
    var isLoadingMonthly by mutableStateOf(false)
        private set
    var historyRecords by mutableStateOf<List<KarmaRecord>>(emptyList())
        private set
    var isLoadingHistory by mutableStateOf(false)
        private set
    var historyHasMore by mutableStateOf(false)
        private set
    /**
     * Index of the last history page appended. loadHistory resets it to 0, and loadMoreHistory
     * advances it only after a page arrives, so a failed fetch does not skip a page.
     */
    private var historyPage = 0
    /**
     * Set after the first monthly fetch finishes even if it failed and left monthlyReport null, so
     * later unforced calls do not retry.
     */
    private var monthlyLoaded = false
    var isInitialLoading by mutableStateOf(false)
        internal set
    var loadError by mutableStateOf(false)
        private set
    var actionInProgress by mutableStateOf(false)
        internal set

    /**
     * Time the last load completed, compared with FRESH_WINDOW_MS to skip repeat unforced loads.
     */
    private var lastLoadedAt = 0L
    private var isRefreshing = false

    companion object {
        private const val FRESH_WINDOW_MS = 30_000L
        private const val HISTORY_PAGE_SIZE = 20
    }

    fun load(force: Boolean = false) {
        val now = System.currentTimeMillis()
        // Example: a load finished at 100000 ms, so an unforced call at 120000 is 20000 < 30000
        // and returns, while one at 131000 proceeds. Skipping needs a non-null summary, so after a
        // failed first load every call tries again.
        if (!force && summary != null && (now - lastLoadedAt) < FRESH_WINDOW_MS) return
        // A forced call bypasses this check even while another load is still running.
        if (isRefreshing && !force) return
        
        isRefreshing = true
        // Only the first load shows the initial spinner; later refreshes keep the old data on
        // screen.
        if (summary == null) isInitialLoading = true
        loadError = false
        viewModelScope.launch {
            val jobs = mutableListOf<Deferred<Unit>>()
            // Collected locally and applied after every job ends, so the dedicated challenge
            // overrides the summary's challenge whichever request finishes first.
            var dedicatedChallenge: KarmaDailyChallenge? = null
            
            // The action list is only fetched once
            if (actionList == null) {
                jobs.add(async(Dispatchers.IO) {
                    try {
                        val list = ApiClient.getKarmaActionList()
                        actionList = list
                    } catch (e: Exception) { Unit }
                })
            }

            // The summary supplies the fallback dailyChallenge. On failure, loadError is raised
            // only when no earlier summary is held.
            jobs.add(async(Dispatchers.IO) {
                try {
                    val s = ApiClient.getKarmaSummary()
                    summary = s
                    dailyChallenge = s?.dailyChallenge
                } catch (e: Exception) {
                    if (summary == null) loadError = true
                }
            })
            
            // Each job catches its own exception and keeps the previous value. An uncaught failure
            // inside async would cancel the launch coroutine and its sibling requests.
            jobs.add(async(Dispatchers.IO) {
                try {
                    todayRecords = ApiClient.getKarmaTodayRecords()
                } catch (e: Exception) { Unit }
            })
            
            jobs.add(async(Dispatchers.IO) {
                try {
                    weeklyScores = ApiClient.getKarmaWeeklyScores()
                } catch (e: Exception) { Unit }
            })
            
            jobs.add(async(Dispatchers.IO) {
                try {
                    calendar = ApiClient.getKarmaCalendar()
                } catch (e: Exception) { Unit }
            })
            
            jobs.add(async(Dispatchers.IO) {
                try {
                    activeVows = ApiClient.getActiveKarmaVows()
                } catch (e: Exception) { Unit }
            })
            
            jobs.add(async(Dispatchers.IO) {
                try {
                    weeklyReview = ApiClient.getKarmaWeeklyReview()
                } catch (e: Exception) { Unit }
            })
            
            jobs.add(async(Dispatchers.IO) {
                try {
                    val daily = ApiClient.getKarmaDailyChallenge()
                    if (daily != null) dedicatedChallenge = daily
                } catch (e: Exception) { Unit }
            })
            
            // Completes only when every job has finished, and no job throws because each one
            // catches.
            jobs.awaitAll()
            dedicatedChallenge?.let { dailyChallenge = it }
            isInitialLoading = false
            // Recomputed here so it reflects whether any summary exists at all, from this load or
            // an earlier one.
            loadError = summary == null
            lastLoadedAt = System.currentTimeMillis()
            isRefreshing = false
        }
    }

    fun recordAction(actionType: String, onResult: (KarmaRecord?) -> Unit) {
        // A second call while a request is in flight is dropped without invoking its callback.
        if (actionInProgress) return
        actionInProgress = true
        viewModelScope.launch {
            try {
                val record = withContext(Dispatchers.IO) { ApiClient.recordKarmaAction(actionType) }
                if (record != null) {
                    // Prepended so the newest record comes first, then the forced reload refreshes
                    // totals and scores.
                    todayRecords = listOf(record) + todayRecords
                    load(force = true)
                }
                onResult(record)
            } catch (e: com.evvorio.app.domain.model.ApiException) {
                // Expose 409 (already recorded) to caller as a sentinel
                if (e.statusCode == 409) {
                    // Sentinel record with id 0 and description ALREADY_COMPLETED. claimChallenge
                    // compares against this exact string, so both places must change together.
                    onResult(KarmaRecord(id = 0, actionType = actionType, actionTypeName = "", points = 0, recordDate = "", description = "ALREADY_COMPLETED"))
                } else {
                    onResult(null)
                }
            } catch (e: Exception) {
                onResult(null)
            } finally {
                // Runs on every path, so the guard is cleared even when the callback path ends in
                // an error.
                actionInProgress = false
            }
        }
    }

    fun saveReflection(text: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val review = withContext(Dispatchers.IO) { ApiClient.saveKarmaReflection(text) }
            // A null result keeps the existing review, and the callback reports false.
            if (review != null) weeklyReview = review
            onResult(review != null)
        }
    }

    fun createVow(request: KarmaVowRequest, onResult: (KarmaVow?) -> Unit) {
        viewModelScope.launch {
            val created = withContext(Dispatchers.IO) { ApiClient.createKarmaVow(request) }
            if (created != null) {
                // The created vow shows at once, and the forced reload then replaces the list with
                // the server's.
                activeVows = listOf(created) + activeVows
                load(force = true)
            }
            onResult(created)
        }
    }

    fun cancelVow(vowId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // The || short-circuits, so ids of 0 or below count as cancelled without a request.
            // For example, vowId 0 is removed locally and onResult gets true.
            val cancelled = vowId <= 0L || withContext(Dispatchers.IO) { ApiClient.cancelKarmaVow(vowId) }
            if (cancelled) {
                activeVows = activeVows.filterNot { it.id == vowId }
                load(force = true)
            }
            onResult(cancelled)
        }
    }

    fun deleteRecord(recordId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Same short-circuit as cancelVow, and an exception from the request is mapped to
            // false.
            val deleted = recordId <= 0L || withContext(Dispatchers.IO) {
                try { ApiClient.deleteKarmaRecord(recordId) } catch (e: Exception) { false }
            }
            if (deleted) {
                todayRecords = todayRecords.filterNot { it.id == recordId }
                // Removed from the history list too, so an open history view stays in step without
                // refetching.
                historyRecords = historyRecords.filterNot { it.id == recordId }
                load(force = true)
            }
            onResult(deleted)
        }
    }

    fun loadMonthlyReport(month: String? = null, force: Boolean = false) {
        // Overlapping calls are ignored, even forced ones, while a fetch is running.
        if (isLoadingMonthly) return
        if (!force && monthlyLoaded) return
        isLoadingMonthly = true
        viewModelScope.launch {
            val report = withContext(Dispatchers.IO) {
                try { ApiClient.getKarmaMonthlyReport(month) } catch (e: Exception) { null }
            }
            // A failed fetch stores null here, replacing any earlier report.
            monthlyReport = report
            monthlyLoaded = true
            isLoadingMonthly = false
        }
    }

    fun loadHistory(force: Boolean = false) {
        if (isLoadingHistory) return
        if (!force && historyRecords.isNotEmpty()) return
        isLoadingHistory = true
        // Restarts paging from page 0, and the result replaces historyRecords rather than
        // appending to it.
        historyPage = 0
        viewModelScope.launch {
            val page = withContext(Dispatchers.IO) {
                try { ApiClient.getKarmaHistoryRecords(0, HISTORY_PAGE_SIZE) } catch (e: Exception) { null }
            }
            historyRecords = page?.records ?: emptyList()
            // A failed first page reports no more pages, so loadMoreHistory stays inert until
            // loadHistory runs again.
            historyHasMore = page != null && !page.isLast
            isLoadingHistory = false
        }
    }

    fun loadMoreHistory() {
        if (isLoadingHistory || !historyHasMore) return
        isLoadingHistory = true
        // The next index is taken before launching, and historyPage is committed only on success.
        val nextPage = historyPage + 1
        viewModelScope.launch {
            val page = withContext(Dispatchers.IO) {
                try { ApiClient.getKarmaHistoryRecords(nextPage, HISTORY_PAGE_SIZE) } catch (e: Exception) { null }
            }
            if (page != null) {
                historyPage = nextPage
                // Appended in server order after the existing records. Example: after pages 0 and
                // 1 of 20 records each, this call requests page 2.
                historyRecords = historyRecords + page.records
                historyHasMore = !page.isLast
            } else {
                // Failure stops further paging, and the records already loaded are kept.
                historyHasMore = false
            }
            isLoadingHistory = false
        }
    }

    /**
     * Takes up the daily challenge by recording its action [actionType]; [onPoints] gets the points
     * the record earned, challenge bonus included, and is not called when nothing was recorded.
     */
    fun claimChallenge(actionType: String, onPoints: (Int) -> Unit) {
        // Runs through recordAction's in-progress guard, so a claim made while another action is
        // recording gets no callback at all.
        recordAction(actionType) { record ->
            if (record != null && record.description != "ALREADY_COMPLETED") onPoints(record.points)
        }
    }

}

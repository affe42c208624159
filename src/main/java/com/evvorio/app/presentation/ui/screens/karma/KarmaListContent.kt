/*
 * Fills the karma screen's lazy list. KarmaScreenLazyListContent packs its arguments into a
 * KarmaListContent and runs it once against the given LazyListScope, which adds one item per
 * section in a fixed top-to-bottom order. Data and loading flags arrive as plain values. Dialog,
 * selection and expansion flags arrive as MutableState holders that item content reads and writes,
 * so the sections share that state with the caller. Which sections appear depends on null data,
 * empty lists, the initial-loading flag and the selected tab.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evvorio.app.data.KarmaActionListResponse
import com.evvorio.app.data.KarmaAntidote
import com.evvorio.app.data.KarmaCalendar
import com.evvorio.app.data.KarmaDailyChallenge
import com.evvorio.app.data.KarmaDailyScore
import com.evvorio.app.data.KarmaMonthlyReport
import com.evvorio.app.data.KarmaRecord
import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.data.KarmaVow
import com.evvorio.app.data.KarmaWeeklyReview
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.theme.InkWashColors

import kotlinx.coroutines.CoroutineScope

/**
 * Its only effect is registering items in lazyListScope. Arguments are passed by name because the
 * two parameter lists are in different orders.
 */
internal fun KarmaScreenLazyListContent(
    lazyListScope: LazyListScope,
    weeklyReview: KarmaWeeklyReview?,
    weeklyScores: List<KarmaDailyScore>,
    calendar: KarmaCalendar?,
    dailyChallenge: KarmaDailyChallenge?,
    summary: KarmaSummary?,
    activeVows: List<KarmaVow>,
    monthlyReport: KarmaMonthlyReport?,
    onNavigateBack: () -> Unit,
    colors: InkWashColors,
    showShareDialog: MutableState<Boolean>,
    isInitialLoading: Boolean,
    loadError: Boolean,
    showLevelExplanation: MutableState<Boolean>,
    viewModel: KarmaViewModel,
    actionInProgress: Boolean,
    userId: Long?,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    challengePointsEvent: MutableState<PointsEarnedEvent?>,
    showCancelVowConfirm: MutableState<Long?>,
    showCreateVowDialog: MutableState<Boolean>,
    selectedCalendarDate: MutableState<String?>,
    isLoadingMonthly: Boolean,
    monthlyExpanded: MutableState<Boolean>,
    selectedTab: MutableIntState,
    actionList: KarmaActionListResponse?,
    recordedActions: State<Set<String>>,
    showAntidoteDialog: MutableState<List<KarmaAntidote>?>,
    todayRecords: List<KarmaRecord>,
    showDeleteRecordConfirm: MutableState<KarmaRecord?>,
    historyRecords: List<KarmaRecord>,
    isLoadingHistory: Boolean,
    historyHasMore: Boolean,
    historyExpanded: MutableState<Boolean>
) {
    // The KarmaListContent instance is created, invoked once with lazyListScope, and not kept.
    KarmaListContent(
        weeklyReview = weeklyReview,
        userId = userId,
        viewModel = viewModel,
        coroutineScope = coroutineScope,
        snackbarHostState = snackbarHostState,
        weeklyScores = weeklyScores,
        calendar = calendar,
        selectedCalendarDate = selectedCalendarDate,
        dailyChallenge = dailyChallenge,
        actionInProgress = actionInProgress,
        challengePointsEvent = challengePointsEvent,
        showCreateVowDialog = showCreateVowDialog,
        summary = summary,
        activeVows = activeVows,
        monthlyReport = monthlyReport,
        isLoadingMonthly = isLoadingMonthly,
        monthlyExpanded = monthlyExpanded,
        colors = colors,
        showShareDialog = showShareDialog,
        isInitialLoading = isInitialLoading,
        showLevelExplanation = showLevelExplanation,
        selectedTab = selectedTab,
        actionList = actionList,
        recordedActions = recordedActions,
        showAntidoteDialog = showAntidoteDialog,
        showCancelVowConfirm = showCancelVowConfirm,
        todayRecords = todayRecords,
        showDeleteRecordConfirm = showDeleteRecordConfirm,
        historyRecords = historyRecords,
        isLoadingHistory = isLoadingHistory,
        historyHasMore = historyHasMore,
        historyExpanded = historyExpanded,
        onNavigateBack = onNavigateBack,
        loadError = loadError
    ).invoke(lazyListScope)
}

/**
 * Holds one build's inputs as a function object. The plain values are fixed once it is
 * constructed, so changed data needs a new instance, while the MutableState holders stay live and
 * are shared with the caller.
 */
private class KarmaListContent(
    private val weeklyReview: KarmaWeeklyReview?,
    private val userId: Long?,
    private val viewModel: KarmaViewModel,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val weeklyScores: List<KarmaDailyScore>,
    private val calendar: KarmaCalendar?,
    private val selectedCalendarDate: MutableState<String?>,
    private val dailyChallenge: KarmaDailyChallenge?,
    private val actionInProgress: Boolean,
    private val challengePointsEvent: MutableState<PointsEarnedEvent?>,
    private val showCreateVowDialog: MutableState<Boolean>,
    private val summary: KarmaSummary?,
    private val activeVows: List<KarmaVow>,
    private val monthlyReport: KarmaMonthlyReport?,
    private val isLoadingMonthly: Boolean,
    private val monthlyExpanded: MutableState<Boolean>,
    private val colors: InkWashColors,
    private val showShareDialog: MutableState<Boolean>,
    private val isInitialLoading: Boolean,
    private val showLevelExplanation: MutableState<Boolean>,
    private val selectedTab: MutableIntState,
    private val actionList: KarmaActionListResponse?,
    private val recordedActions: State<Set<String>>,
    private val showAntidoteDialog: MutableState<List<KarmaAntidote>?>,
    private val showCancelVowConfirm: MutableState<Long?>,
    private val todayRecords: List<KarmaRecord>,
    private val showDeleteRecordConfirm: MutableState<KarmaRecord?>,
    private val historyRecords: List<KarmaRecord>,
    private val isLoadingHistory: Boolean,
    private val historyHasMore: Boolean,
    private val historyExpanded: MutableState<Boolean>,
    private val onNavigateBack: () -> Unit,
    private val loadError: Boolean
) : Function1<LazyListScope, Unit> {
    // Item order here is the on-screen order. Only the header, summary card, stats and tab row are
    // always added; every other item depends on data, list size or loading state.
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            // KarmaHeaderItem's result is called with this item scope as its argument; the badges,
            // tab row and action group items follow the same pattern.
            KarmaHeaderItem(
                onNavigateBack = onNavigateBack,
                colors = colors,
                summary = summary,
                showShareDialog = showShareDialog
            )(this)
        }
        lazyListScope.item {
            // Added unconditionally, even while summary is still null.
            KarmaSummaryCard(summary = summary)
        }
        lazyListScope.item {
            // Unlike the vows, monthly and history sections, this one is not gated on
            // isInitialLoading; it receives that flag and loadError as arguments instead.
            KarmaStatsSection(
                isInitialLoading = isInitialLoading,
                loadError = loadError,
                summary = summary,
                showLevelExplanation = showLevelExplanation,
                colors = colors,
                viewModel = viewModel
            )
        }
        // Reading the property into a local gives a non-null value that the item lambda captures;
        // a null challenge adds no item.
        val challenge = dailyChallenge
        if (challenge != null) {
            lazyListScope.item {
                DailyChallengeItem(
                    challenge = challenge,
                    actionInProgress = actionInProgress,
                    userId = userId,
                    viewModel = viewModel,
                    scope = coroutineScope,
                    snackbarHostState = snackbarHostState,
                    challengePointsEvent = challengePointsEvent
                )
            }
        }
        // Vows, the monthly report and history are added only once isInitialLoading is false;
        // before that, none of the three is in the list.
        if (!isInitialLoading) {
            lazyListScope.item {
                VowsItem(
                    activeVows = activeVows,
                    showCancelVowConfirm = showCancelVowConfirm,
                    showCreateVowDialog = showCreateVowDialog
                )
            }
        }
        // The calendar item appears only when calendar data has been supplied.
        val calendarData = calendar
        if (calendarData != null) {
            lazyListScope.item {
                CalendarItem(
                    calendar = calendarData,
                    selectedCalendarDate = selectedCalendarDate
                )
            }
        }
        // An empty score list adds no trend item.
        if (weeklyScores.isNotEmpty()) {
            lazyListScope.item {
                WeeklyTrendItem(weeklyScores = weeklyScores)
            }
        }
        // Same non-null capture as the challenge above, here for the weekly review.
        val review = weeklyReview
        if (review != null) {
            lazyListScope.item {
                WeeklyReviewItem(
                    review = review,
                    userId = userId,
                    viewModel = viewModel,
                    scope = coroutineScope,
                    snackbarHostState = snackbarHostState
                )
            }
        }
        if (!isInitialLoading) {
            lazyListScope.item {
                // monthlyExpanded.value is read inside the item's composable content, so a change
                // to it recomposes this item. The last argument is a lambda that builds a
                // MonthlyExpandToggle from the view model and the same state each time it is
                // called.
                MonthlyReportSection(
                    monthlyReport,
                    isLoadingMonthly,
                    monthlyExpanded.value,
                    { MonthlyExpandToggle(viewModel, monthlyExpanded) }
                )
            }
        }
        // isNullOrEmpty is true when summary is null (making badges null), when badges is null, or
        // when the list is empty; any of these skips the item, so it is added only when at least
        // one badge exists.
        if (!summary?.badges.isNullOrEmpty()) {
            lazyListScope.item {
                KarmaBadgesItem(summary = summary)(this)
            }
        }
        lazyListScope.item {
            // The tab row shares selectedTab with the action groups below, which take both their
            // list and their item keys from its intValue.
            KarmaTabRowItem(
                colors = colors,
                selectedTab = selectedTab
            )(this)
        }
        // Tab 0 lists the good actions, the other tab the evil ones.
        val groups = if (selectedTab.intValue == 0) actionList?.goodActions else actionList?.evilActions
        // A null actionList leaves groups null, and then no group items are added.
        if (groups != null) {
            // Walks the groups in order; once hasNext is false, next becomes null and the elvis
            // break ends the loop.
            val iterator = groups.iterator()
            while (true) {
                val next = if (iterator.hasNext()) iterator.next() else null
                val group = next ?: break
                // Keys combine the tab index and the group name, e.g. tab 0 with group name A
                // gives "group-0-A", so the same name on both tabs yields different keys. Compose
                // requires keys to be unique within one list, so a group name must not repeat
                // within one tab.
                lazyListScope.item(key = "group-" + selectedTab.intValue + "-" + group.groupName) {
                    ActionGroupItem(
                        group = group,
                        selectedTab = selectedTab,
                        recordedActions = recordedActions,
                        userId = userId,
                        viewModel = viewModel,
                        scope = coroutineScope,
                        showAntidoteDialog = showAntidoteDialog,
                        snackbarHostState = snackbarHostState,
                        challengePointsEvent = challengePointsEvent
                    )(this)
                }
            }
        }
        // Today's records item is skipped when the list is empty, unlike history below, which is
        // added after the initial load even with no records.
        if (todayRecords.isNotEmpty()) {
            lazyListScope.item {
                TodayRecordsItem(
                    todayRecords = todayRecords,
                    showDeleteRecordConfirm = showDeleteRecordConfirm
                )
            }
        }
        if (!isInitialLoading) {
            lazyListScope.item {
                HistoryItem(
                    historyRecords = historyRecords,
                    isLoadingHistory = isLoadingHistory,
                    historyHasMore = historyHasMore,
                    historyExpanded = historyExpanded,
                    viewModel = viewModel
                )
            }
        }
    }
}

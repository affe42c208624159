/*
 * Shows the reading history screen with eight tabs. The first six tabs list readings stored on the
 * device through HistoryManager. The last two tabs page through server records, which are fetched
 * on the IO dispatcher. HistoryScreen keeps all state as remembered Compose values and hands the
 * MutableState holders to top-level loaders. Each loader skips the call if a load is already
 * running, requires a login, then launches a coroutine that replaces or appends records and clears
 * the loading and refresh flags. Each server list ends in one footer row chosen from error,
 * loading, empty, load-more and end. Deleting goes through a confirm dialog and then marks the id
 * as deleting, so the card fades out.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.HistoryManager
import com.evvorio.app.data.HistoryRecord
import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.IChingHistoryRecord
import com.evvorio.app.data.LingqianHistoryPage
import com.evvorio.app.data.LingqianHistoryRecord
import com.evvorio.app.data.ReadingType
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkTag
import com.evvorio.app.presentation.ui.components.InkTagVariant
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 历史记录页
 *
 * 本地标签（全部与各类排盘）读 HistoryManager；「易断」「灵签」两个标签分页读服务器记录。
 * 点击本地记录交给 [onRecordClick]，点击服务器记录打开详情；长按或删除按钮先确认再删除。
 */
@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    onRecordClick: (HistoryRecord) -> Unit = HistoryRecordNoOp
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    // This scope belongs to the composition, so loads and deletes launched in it are cancelled
    // when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // The list is rebuilt only when the theme colors change. Its order is the tab index, so index
    // 0 is the all-records tab and the server tabs are the last two.
    val tabs = remember(colors) { historyTabs(colors) }

    // Starts on the all-records tab and changes only when a Tab is tapped.
    val selectedTab = remember { mutableIntStateOf(0) }
    // Holds the records of the current local tab. loadLocalHistory replaces it wholesale and never
    // appends to it.
    val historyItems = remember { mutableStateOf<List<HistoryRecord>>(emptyList()) }
    // Ids of local records that HistoryManager reported as deleted. The set is handed to each
    // local row's content together with the list.
    val deletingLocalIds = remember { mutableStateOf<Set<Long>>(emptySet()) }
    // While this is non-null, the delete confirmation for that local record is shown. Either
    // dialog button sets it back to null.
    val confirmDeleteItem = remember { mutableStateOf<HistoryRecord?>(null) }

    // Server lists: page is the last page loaded (1-based, 0 before the first), totalPages the server's count.
    val ichingRecords = remember { mutableStateOf<List<IChingHistoryRecord>>(emptyList()) }
    val ichingLoading = remember { mutableStateOf(false) }
    val ichingLoadingMore = remember { mutableStateOf(false) }
    val ichingPage = remember { mutableIntStateOf(0) }
    val ichingTotalPages = remember { mutableIntStateOf(1) }
    val ichingError = remember { mutableStateOf<String?>(null) }
    // Set only after a page loads successfully. A failed first load therefore runs again the next
    // time this tab is selected.
    val ichingFetched = remember { mutableStateOf(false) }
    // Ids the server confirmed as deleted; deleteIChingRecord adds to this set.
    val deletingIChingIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // A non-null value opens the detail dialog for that record. It is cleared when the dialog is
    // closed or a delete is confirmed.
    val selectedIChingRecord = remember { mutableStateOf<IChingHistoryRecord?>(null) }
    val confirmDeleteIChing = remember { mutableStateOf<IChingHistoryRecord?>(null) }

    val lingqianRecords = remember { mutableStateOf<List<LingqianHistoryRecord>>(emptyList()) }
    val lingqianLoading = remember { mutableStateOf(false) }
    val lingqianLoadingMore = remember { mutableStateOf(false) }
    val lingqianPage = remember { mutableIntStateOf(0) }
    val lingqianTotalPages = remember { mutableIntStateOf(1) }
    val lingqianError = remember { mutableStateOf<String?>(null) }
    // Same roles as the I-Ching state above, applied to the lingqian list.
    val lingqianFetched = remember { mutableStateOf(false) }
    val deletingLingqianIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val selectedLingqianRecord = remember { mutableStateOf<LingqianHistoryRecord?>(null) }
    val confirmDeleteLingqian = remember { mutableStateOf<LingqianHistoryRecord?>(null) }

    // Shared by the pull-to-refresh indicator and every load path. Each path sets it false when it
    // finishes or when it stops for lack of a login.
    val refreshing = remember { mutableStateOf(false) }
    // Read during composition, so the effect and the refresh handler both act on the tab that
    // matches the current index.
    val tab = tabs[selectedTab.intValue]
    // Built from the same state holders that the footer's loadMore call uses. The first load,
    // refreshes and paging therefore share one set of flags and one page counter.
    val loadIChing = IChingLoadAction(
        coroutineScope, ichingLoading, ichingLoadingMore, ichingPage, ichingTotalPages, ichingError, ichingRecords,
        ichingFetched, refreshing, context
    )
    val loadLingqian = LingqianLoadAction(
        coroutineScope, lingqianLoading, lingqianLoadingMore, lingqianPage, lingqianTotalPages, lingqianError,
        lingqianRecords, lingqianFetched, refreshing, context
    )

    // A server list is fetched the first time its tab is opened; local lists are read on every switch.
    LaunchedEffect(selectedTab.intValue) {
        // Runs on first composition and on every index change, so the all-records list is read as
        // soon as the screen opens.
        when (tab.serverKind) {
            null -> loadLocalHistory(tabs, context, selectedTab, historyItems)
            // After a successful fetch, revisiting the tab keeps its records without fetching
            // again; only pull to refresh reloads them.
            ServerKind.ICHING -> if (!ichingFetched.value) loadIChing()
            ServerKind.LINGQIAN -> if (!lingqianFetched.value) loadLingqian()
        }
    }

    // The header and tab row stay fixed above the pull-to-refresh list, which fills the remaining
    // height.
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = InkWashTheme.dimensions.screenPadding)) {
        Spacer(modifier = Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(painter = painterResource(InkIcons.arrowBack), contentDescription = "返回", tint = colors.paperNew)
            }
            Text(
                text = "历史记录",
                color = colors.bronze,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                )
            )
        }

        // The row's content color follows the selected tab's accent, and each Tab uses its own
        // accent when selected.
        ScrollableTabRow(
            selectedTabIndex = selectedTab.intValue,
            containerColor = colors.inkDense,
            contentColor = tab.accent,
            edgePadding = 0.dp
        ) {
            // Tapping a tab only changes the index. All loading happens in the LaunchedEffect
            // keyed on that index.
            tabs.forEachIndexed { index, item ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = { selectedTab.intValue = index },
                    text = { Text(item.label, fontFamily = inkKaiFamily) },
                    selectedContentColor = item.accent,
                    unselectedContentColor = colors.paperAged
                )
            }
        }

        // onRefresh sets refreshing first so the indicator shows. The local branch reads
        // synchronously and clears it at once, while the server loaders clear it when their
        // coroutine ends.
        PullToRefreshBox(
            isRefreshing = refreshing.value,
            onRefresh = {
                refreshing.value = true
                when (tab.serverKind) {
                    null -> {
                        loadLocalHistory(tabs, context, selectedTab, historyItems)
                        refreshing.value = false
                    }
                    ServerKind.ICHING -> loadIChing()
                    ServerKind.LINGQIAN -> loadLingqian()
                }
            },
            modifier = Modifier.fillMaxSize()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The list body is chosen by the same serverKind as the effect, so a tab switch
                // swaps the content inside one LazyColumn.
                when (tab.serverKind) {
                    null -> {
                        val items = historyItems.value
                        // The empty row is added alongside itemsIndexed rather than instead of it;
                        // itemsIndexed adds no rows for an empty list.
                        if (items.isEmpty()) {
                            item { with(EmptyHistoryItem(onBack)) { invoke() } }
                        }
                        // The key lets Compose match each row to its record across reloads rather
                        // than by position.
                        itemsIndexed(items, key = HistoryItemKey) { index, _ ->
                            HistoryItemContent(
                                items, confirmDeleteItem, onRecordClick, deletingLocalIds, tabs, context, selectedTab,
                                historyItems
                            )(this, index)
                        }
                    }
                    ServerKind.ICHING -> {
                        val records = ichingRecords.value
                        // Rows are keyed through IChingIdSelector, so existing rows keep their
                        // state when later pages are appended.
                        itemsIndexed(records, key = IChingIdSelector) { index, _ ->
                            with(
                                IChingHistoryItemContent(
                                    records, ichingRecords, deletingIChingIds, selectedIChingRecord, confirmDeleteIChing
                                )
                            ) { invoke(index) }
                        }
                        // hasMore compares the last loaded page with the server's page count: page
                        // 2 of 3 gives true, page 3 of 3 gives false and shows the end row. rows
                        // must be given in the order loading, end, empty, which is how
                        // serverListFooter indexes them.
                        serverListFooter(
                            error = ichingError.value,
                            loading = ichingLoading.value || ichingLoadingMore.value,
                            empty = records.isEmpty() && ichingFetched.value,
                            hasMore = ichingPage.intValue < ichingTotalPages.intValue,
                            page = ichingPage.intValue,
                            rows = listOf(
                                IChingLoadingItem,
                                IChingEndItem,
                                IChingEmptyItem
                            ),
                            errorRow = {
                                IChingErrorBlock(
                                    ichingError, coroutineScope, ichingLoading, ichingLoadingMore, ichingPage,
                                    ichingTotalPages, ichingRecords, ichingFetched, refreshing, context
                                )(this)
                            },
                            loadMore = {
                                loadIChingHistory(
                                    coroutineScope, ichingLoading, ichingLoadingMore, ichingPage, ichingTotalPages,
                                    ichingError, ichingRecords, ichingFetched, refreshing, context, loadMore = true
                                )
                            }
                        )
                    }
                    ServerKind.LINGQIAN -> {
                        val records = lingqianRecords.value
                        itemsIndexed(records, key = LingqianIdSelector) { index, _ ->
                            LingqianItemContent(
                                records, lingqianRecords, deletingLingqianIds, selectedLingqianRecord,
                                confirmDeleteLingqian
                            )(this, index)
                        }
                        // Same footer rules as the I-Ching list, with the lingqian loader fetching
                        // the next page.
                        serverListFooter(
                            error = lingqianError.value,
                            loading = lingqianLoading.value || lingqianLoadingMore.value,
                            empty = records.isEmpty() && lingqianFetched.value,
                            hasMore = lingqianPage.intValue < lingqianTotalPages.intValue,
                            page = lingqianPage.intValue,
                            rows = listOf(
                                LingqianLoadingItem,
                                LingqianEndItem,
                                LingqianEmptyItem
                            ),
                            errorRow = {
                                with(
                                    HistoryErrorItem(
                                        lingqianError, coroutineScope, lingqianLoading, lingqianLoadingMore,
                                        lingqianPage, lingqianTotalPages, lingqianRecords, lingqianFetched, refreshing,
                                        context
                                    )
                                ) { invoke() }
                            },
                            loadMore = {
                                loadLingqianHistory(
                                    coroutineScope, lingqianLoading, lingqianLoadingMore, lingqianPage,
                                    lingqianTotalPages, lingqianError, lingqianRecords, lingqianFetched, refreshing,
                                    context, loadMore = true
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    confirmDeleteItem.value?.let { record ->
        ConfirmDialog(
            message = "确定删除「${record.title}」吗？删除后无法恢复。",
            onConfirm = {
                confirmDeleteItem.value = null
                // The card fades out, then its DeleteLocalHistoryAction reloads the list.
                if (HistoryManager.deleteRecord(context, record.id)) {
                    // If HistoryManager returns false, the deleting set is unchanged and no
                    // message is shown, so the card stays in the list.
                    deletingLocalIds.value = deletingLocalIds.value + record.id
                }
            },
            onDismiss = { confirmDeleteItem.value = null }
        )
    }
    // Confirming also closes any detail dialog the request came from, then runs the server delete
    // in a coroutine.
    confirmDeleteIChing.value?.let { record ->
        ConfirmDialog(
            message = "确定删除「${record.hexagramName}」这条易断记录吗？",
            onConfirm = {
                confirmDeleteIChing.value = null
                selectedIChingRecord.value = null
                coroutineScope.launch { deleteIChingRecord(record, deletingIChingIds, context) }
            },
            onDismiss = { confirmDeleteIChing.value = null }
        )
    }
    confirmDeleteLingqian.value?.let { record ->
        ConfirmDialog(
            message = "确定删除「${record.lingqian?.title ?: record.question}」这条灵签记录吗？",
            onConfirm = {
                confirmDeleteLingqian.value = null
                selectedLingqianRecord.value = null
                coroutineScope.launch { deleteLingqianRecord(record, deletingLingqianIds, context) }
            },
            onDismiss = { confirmDeleteLingqian.value = null }
        )
    }
    // listOfNotNull drops the moving-line entry when there is no position, and the remark when it
    // is null or blank. With position 3 and no text, the line reads 动爻：第3爻; any text follows after
    // a full-width space. Every T in the timestamp becomes a space, so a date-time joined by T
    // reads as date, then time.
    selectedIChingRecord.value?.let { record ->
        DetailDialog(
            title = "第${record.hexagramNumber}卦 ${record.hexagramName}",
            lines = listOfNotNull(
                "所问：${record.question}",
                "卦象：上${record.upperTrigram} 下${record.lowerTrigram}",
                "卦辞：${record.judgment}",
                record.movingYaoPosition?.let { "动爻：第${it}爻" + (record.movingYaoText?.let { text -> "　$text" } ?: "") },
                record.remark?.takeIf { it.isNotBlank() }?.let { "备注：$it" },
                "时间：${record.savedAt.replace('T', ' ')}"
            ),
            onDelete = { confirmDeleteIChing.value = record },
            onDismiss = { selectedIChingRecord.value = null }
        )
    }
    selectedLingqianRecord.value?.let { record ->
        val sign = record.lingqian
        // sign is null when the record has no stick attached. The title then falls back to a fixed
        // label, and the poem, fortune and interpretation lines are left out.
        DetailDialog(
            title = sign?.let { "第${it.number}签 ${it.title}" } ?: "灵签记录",
            lines = listOfNotNull(
                "所问：${record.question}",
                sign?.let { "签文：${it.poem}" },
                sign?.let { "吉凶：${it.fortune}" },
                sign?.let { "解签：${it.interpretation}" },
                record.remark?.takeIf { it.isNotBlank() }?.let { "备注：$it" },
                "时间：${record.drawTime.replace('T', ' ')}"
            ),
            onDelete = { confirmDeleteLingqian.value = record },
            onDismiss = { selectedLingqianRecord.value = null }
        )
    }
}

/** The tabs: all local records, one per local reading type, then the two server lists. */
private fun historyTabs(colors: InkWashColors) = listOf(
    HistTab("全部", colors.bronze),
    HistTab("八字", colors.cinnabar, localType = ReadingType.BAZI),
    HistTab("奇门", colors.accentNavy, localType = ReadingType.QIMEN),
    HistTab("六壬", colors.accentOlive, localType = ReadingType.LIUREN),
    HistTab("运势", colors.accentGold, localType = ReadingType.FORTUNE),
    HistTab("合婚", colors.accentPink, localType = ReadingType.HEHUN),
    HistTab("易断", colors.accentBlue, serverKind = ServerKind.ICHING),
    HistTab("灵签", colors.accentOchre, serverKind = ServerKind.LINGQIAN)
)

/** The label of a local reading type. */
private fun ReadingType.label() = when (this) {
    // The when has no else branch, so every ReadingType constant must be listed here for this to
    // compile. ICHING has a label even though no local tab filters by it.
    ReadingType.BAZI -> "八字"
    ReadingType.QIMEN -> "奇门"
    ReadingType.LIUREN -> "六壬"
    ReadingType.FORTUNE -> "运势"
    ReadingType.HEHUN -> "合婚"
    ReadingType.ICHING -> "易断"
}

/**
 * The row under a server list: the error with its retry, the loading row, the empty row, a trigger that loads the
 * next page when it scrolls into view, or the end row. [rows] are the loading, end and empty rows of that list.
 */
private fun LazyListScope.serverListFooter(
    error: String?,
    loading: Boolean,
    empty: Boolean,
    hasMore: Boolean,
    page: Int,
    rows: List<@Composable LazyItemScope.() -> Unit>,
    errorRow: @Composable LazyItemScope.() -> Unit,
    loadMore: () -> Unit
) {
    // Exactly one footer row is shown, chosen in this order. An error hides the loading row, and
    // loading hides the empty row. An empty fetched list never reaches the paging branch, so an
    // empty result cannot trigger repeated page loads.
    when {
        error != null -> item(key = "error", content = errorRow)
        loading -> item(key = "loading", content = rows[0])
        empty -> item(key = "empty", content = rows[2])
        // page > 0 keeps the paging rows out until the first page has arrived. The effect is keyed
        // on page, so after page 2 loads, the same "more" item relaunches it to fetch page 3.
        // While a load runs, the loading row replaces this item, and the loaders' in-flight guard
        // also blocks a second request.
        hasMore && page > 0 -> item(key = "more") { LaunchedEffect(page) { loadMore() } }
        // Reached once the last page is loaded, for example page 3 of 3.
        page > 0 -> item(key = "end", content = rows[1])
    }
}

/**
 * Reads the local records of the selected tab: every record for a tab without a reading type.
 */
internal fun loadLocalHistory(
    tabs: List<HistTab>,
    context: Context,
    selectedTab: MutableIntState,
    historyItems: MutableState<List<HistoryRecord>>
) {
    // getOrNull makes an out-of-range index behave like the all-records tab. Server tabs also have
    // a null localType and would read every record, which is why callers use this only when
    // serverKind is null.
    val type = tabs.getOrNull(selectedTab.intValue)?.localType
    historyItems.value = if (type == null) HistoryManager.loadRecords(context)
    else HistoryManager.loadRecordsByType(context, type)
}

/**
 * Loads the first page of the I-Ching history into [ichingRecords], or with [loadMore] appends the page after
 * [ichingPage]. Pages count from 1, as IChingApi.getHistory does.
 */
internal fun loadIChingHistory(
    coroutineScope: CoroutineScope,
    ichingLoading: MutableState<Boolean>,
    ichingLoadingMore: MutableState<Boolean>,
    ichingPage: MutableIntState,
    ichingTotalPages: MutableIntState,
    ichingError: MutableState<String?>,
    ichingRecords: MutableState<List<IChingHistoryRecord>>,
    ichingFetched: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    context: Context,
    loadMore: Boolean = false
) {
    // Returns early while either a first load or a page load is running, so a second request
    // cannot overlap one in flight.
    if (ichingLoading.value || ichingLoadingMore.value) return
    // Without a login nothing is fetched. The error makes the footer show the retry row, and the
    // refresh indicator is stopped.
    if (!TokenManager.isLoggedIn(context)) {
        ichingError.value = "登录后可查看云端记录"
        refreshing.value = false
        return
    }
    // Paging asks for the page after the last loaded one (page 2 loaded gives 3). Any other load
    // restarts at page 1.
    val targetPage = if (loadMore) ichingPage.intValue + 1 else 1
    if (loadMore) ichingLoadingMore.value = true else ichingLoading.value = true
    // Clearing the error first lets the footer show the loading row instead of the old error.
    ichingError.value = null
    coroutineScope.launch {
        // The network call runs on the IO dispatcher, and the state writes that follow run back on
        // the calling scope's context.
        val result = withContext(Dispatchers.IO) { fetchIChingHistoryPage(targetPage) }
        result.onSuccess { page ->
            ichingRecords.value = if (targetPage == 1) page.records else ichingRecords.value + page.records
            // The page counter advances only on success. A failed page load leaves records, page
            // and fetched flag as they were, so a retry requests the same page.
            ichingPage.intValue = targetPage
            ichingTotalPages.intValue = page.totalPages
            ichingFetched.value = true
        }.onFailure { ichingError.value = it.message ?: "获取历史记录失败" }
        // Both flags are cleared whichever kind of load ran, on success or failure, so the guard
        // at the top lets the next call through.
        ichingLoading.value = false
        ichingLoadingMore.value = false
        refreshing.value = false
    }
}

/**
 * Loads the first page of the lingqian history, or with [loadMore] the page after [lingqianPage], through
 * [fetchLingqianHistoryPaged], which also records the page and the page count.
 */
internal fun loadLingqianHistory(
    coroutineScope: CoroutineScope,
    lingqianLoading: MutableState<Boolean>,
    lingqianLoadingMore: MutableState<Boolean>,
    lingqianPage: MutableIntState,
    lingqianTotalPages: MutableIntState,
    lingqianError: MutableState<String?>,
    lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    lingqianFetched: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    context: Context,
    loadMore: Boolean = false
) {
    // Same in-flight guard as the I-Ching loader. The login check happens later, inside
    // fetchLingqianHistoryPaged.
    if (lingqianLoading.value || lingqianLoadingMore.value) return
    val targetPage = if (loadMore) lingqianPage.intValue + 1 else 1
    // The flag is set before fetchLingqianHistoryPaged checks the login; that function clears both
    // flags again when no login is found.
    if (loadMore) lingqianLoadingMore.value = true else lingqianLoading.value = true
    lingqianError.value = null
    // The list and flags are passed as state holders, and refresh and error as lambdas. onPage
    // runs only on success and is the only place the page and page count change.
    fetchLingqianHistoryPaged(
        coroutineScope, targetPage, lingqianLoading, lingqianLoadingMore, lingqianRecords, lingqianFetched,
        { refreshing.value = it }, { lingqianError.value = it }, context
    ) { page ->
        lingqianPage.intValue = targetPage
        lingqianTotalPages.intValue = page.totalPages
    }
}

/**
 * Fetches page [targetPage] (1-based; the lingqian API counts from 0) of the lingqian history: page 1 replaces
 * [lingqianRecords], later pages are appended. Clears both loading flags and the refresh when done.
 */
internal fun fetchLingqianHistoryPaged(
    coroutineScope: CoroutineScope,
    targetPage: Int,
    lingqianLoading: MutableState<Boolean>,
    lingqianLoadingMore: MutableState<Boolean>,
    lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    lingqianFetched: MutableState<Boolean>,
    setRefreshing: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    context: Context,
    onPage: (LingqianHistoryPage) -> Unit = {}
) {
    // Stops before launching, and clears both loading flags because the caller has already set one
    // of them.
    if (!TokenManager.isLoggedIn(context)) {
        setError("登录后可查看云端记录")
        lingqianLoading.value = false
        lingqianLoadingMore.value = false
        setRefreshing(false)
        return
    }
    coroutineScope.launch {
        // Converts to the API's 0-based pages: targetPage 1 requests page 0, and targetPage 3
        // requests page 2.
        val result = withContext(Dispatchers.IO) { fetchLingqianHistoryPage(targetPage - 1) }
        result.onSuccess { page ->
            lingqianRecords.value = if (targetPage == 1) page.content else lingqianRecords.value + page.content
            lingqianFetched.value = true
            // onPage runs after the records are updated, so the page counter never runs ahead of
            // the list.
            onPage(page)
        }.onFailure { setError(it.message ?: "获取灵签历史记录失败") }
        // Cleanup runs after both success and failure, so the in-flight guard in
        // loadLingqianHistory lets the next call through.
        lingqianLoading.value = false
        lingqianLoadingMore.value = false
        setRefreshing(false)
    }
}

/** Deletes a lingqian record on the server. */
internal fun deleteLingqianRecordResult(record: LingqianHistoryRecord): Result<Unit> =
    IChingApi.deleteLingqianRecord(record.id)

/** Deletes an I-Ching record on the server; on success its card fades out and leaves the list. */
private suspend fun deleteIChingRecord(record: IChingHistoryRecord, deletingIds: MutableState<Set<Int>>, context: Context) {
    // The HTTP call runs on IO. The caller launches this from the screen's scope after closing the
    // dialogs.
    val result = withContext(Dispatchers.IO) { IChingApi.deleteHistory(record.id) }
    if (result.isSuccess) {
        // Only a successful delete adds the id to the deleting set.
        deletingIds.value = deletingIds.value + record.id
    }
    // A failure shows its message, or a fixed text, as a short toast, and the card stays in place.
    result.exceptionOrNull()?.let {
        Toast.makeText(context, it.message ?: "删除失败", Toast.LENGTH_SHORT).show()
    }
}

/** A local reading: its type, title, summary and the date and time it was cast for. */
@Composable
internal fun HistoryItemCard(
    record: HistoryRecord,
    delayMs: Int,
    isDeleting: Boolean,
    onDeleteRequest: () -> Unit,
    onConfirmDelete: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // onDeleteRequest is passed as onGone, so it runs after the fade-out finishes; onConfirmDelete
    // is what a long press or the delete icon calls. The date fields are zero padded: month 3, day
    // 7, hour 9 and minute 5 print as -03-07 09:05 after the year.
    HistoryCardFrame(
        tag = record.type.label(),
        title = record.title,
        subtitle = record.summary,
        meta = "%d-%02d-%02d %02d:%02d".format(
            record.dateYear, record.dateMonth, record.dateDay, record.timeHour, record.timeMinute
        ),
        delayMs = delayMs,
        isDeleting = isDeleting,
        onGone = onDeleteRequest,
        onClick = onClick,
        onDelete = onConfirmDelete,
        modifier = modifier
    )
}

/** A saved I-Ching cast: the hexagram, the question and when it was saved. */
@Composable
internal fun IChingHistoryItemCard(
    record: IChingHistoryRecord,
    index: Int,
    isDeleting: Boolean,
    onDelete: () -> Unit,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The list index is used directly as the fade-in delay in milliseconds, so the card at index 5
    // waits 5 ms. onDelete runs after the fade-out, and onLongClick runs on a long press or the
    // delete icon.
    HistoryCardFrame(
        tag = "易断",
        title = "第${record.hexagramNumber}卦 ${record.hexagramName}",
        subtitle = record.question,
        meta = record.savedAt.replace('T', ' '),
        delayMs = index,
        isDeleting = isDeleting,
        onGone = onDelete,
        onClick = onClick,
        onDelete = onLongClick,
        modifier = modifier
    )
}

/** A saved fortune stick: the stick, the question and when it was drawn. */
@Composable
internal fun LingqianHistoryItemCard(
    record: LingqianHistoryRecord,
    delayMs: Int,
    isDeleting: Boolean,
    onToggleDelete: () -> Unit,
    onSelect: () -> Unit,
    onConfirmDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The tag shows the stick's fortune. The title falls back to lingqianId when no stick is
    // attached. onToggleDelete runs after the fade-out, and onConfirmDelete on a long press or the
    // delete icon.
    HistoryCardFrame(
        tag = record.lingqian?.fortune ?: "灵签",
        title = record.lingqian?.let { "第${it.number}签 ${it.title}" } ?: "第${record.lingqianId}签",
        subtitle = record.question,
        meta = record.drawTime.replace('T', ' '),
        delayMs = delayMs,
        isDeleting = isDeleting,
        onGone = onToggleDelete,
        onClick = onSelect,
        onDelete = onConfirmDelete,
        modifier = modifier
    )
}

/**
 * One history card: fades in after [delayMs]; while [isDeleting] it fades out and then calls [onGone]. A long
 * press or the delete button calls [onDelete].
 */
@Composable
private fun HistoryCardFrame(
    tag: String,
    title: String,
    subtitle: String,
    meta: String,
    delayMs: Int,
    isDeleting: Boolean,
    onGone: () -> Unit,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier
) {
    val colors = InkWashTheme.colors
    // Starts fully transparent, so each card fades in on its first composition, including when a
    // lazy row is composed again after scrolling back.
    val alpha = remember { Animatable(0f) }
    // Keyed on isDeleting. When it turns true, the pending fade-in is cancelled and the fade-out
    // starts from the current alpha. onGone runs only after the 250 ms animation completes, and
    // not at all if the card leaves composition first.
    LaunchedEffect(isDeleting) {
        if (isDeleting) {
            alpha.animateTo(0f, tween(250))
            onGone()
        } else {
            // delayMs staggers the cards: 100 waits 0.1 s before the 300 ms fade begins.
            delay(delayMs.toLong())
            alpha.animateTo(1f, tween(300))
        }
    }
    // Alpha only changes drawing, so a card that is fading still receives clicks and long presses.
    InkCard(
        modifier = modifier.fillMaxWidth().alpha(alpha.value),
        variant = InkCardVariant.Outlined,
        onClick = onClick,
        onLongClick = onDelete
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            InkTag(text = tag, color = colors.bronze, variant = InkTagVariant.Outlined)
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) gives the title the space between the tag and the icon, cut to one line
            // with an ellipsis.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = colors.paperNew,
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Same callback as the long press, so both open the delete confirmation in the callers
            // shown.
            IconButton(onClick = onDelete) {
                Icon(painter = painterResource(InkIcons.delete), contentDescription = "删除", tint = colors.paperAged)
            }
        }
        // The subtitle is cut to two lines with an ellipsis.
        Text(
            text = subtitle,
            color = colors.paperAged,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = meta, color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily)
    }
}

/** A list's empty row: a title, a hint and, when given, a button. */
@Composable
internal fun EmptyBlock(title: String, subtitle: String, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    val colors = InkWashTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = colors.paperNew, style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily))
        Spacer(modifier = Modifier.height(8.dp))
        Text(subtitle, color = colors.paperAged, fontFamily = inkKaiFamily, fontSize = 13.sp, textAlign = TextAlign.Center)
        // The button appears only when both a label and an action are given.
        if (actionLabel != null && onAction != null) {
            Spacer(modifier = Modifier.height(16.dp))
            InkButtonSecondary(actionLabel, onClick = onAction)
        }
    }
}

/** The row under a list that has no more pages. */
@Composable
internal fun EndOfListBlock() {
    Text(
        "— 已经到底了 —",
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        color = InkWashTheme.colors.paperFaded,
        fontFamily = inkKaiFamily,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

/** The row shown while a page loads. */
@Composable
internal fun LoadingBlock() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), contentAlignment = Alignment.Center) {
        YaoLineLoader(size = YaoLoaderSize.SMALL, color = InkWashTheme.colors.bronze)
    }
}

/** The row shown when a page failed to load, with a retry. */
@Composable
internal fun ErrorBlock(message: String, onRetry: () -> Unit) {
    InkErrorState(message = message, onRetry = onRetry)
}

/**
 * Delete confirmation. Tapping outside calls onDismiss directly, while the two buttons use
 * handlers built from the callbacks by confirmDialogConfirmAction and confirmDialogDismissAction.
 */
@Composable
private fun ConfirmDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("删除记录", fontFamily = inkKaiFamily) },
        text = { Text(message, fontFamily = inkKaiFamily) },
        confirmButton = {
            TextButton(onClick = confirmDialogConfirmAction(onConfirm)) {
                Text("删除", color = InkWashTheme.colors.cinnabar, fontFamily = inkKaiFamily)
            }
        },
        dismissButton = {
            TextButton(onClick = confirmDialogDismissAction(onDismiss)) { Text("取消", fontFamily = inkKaiFamily) }
        }
    )
}

/**
 * Read-only record detail whose lines scroll vertically, so long texts stay reachable. The confirm
 * slot holds the close button and the dismiss slot holds delete. In HistoryScreen, delete opens
 * the confirmation while this dialog stays open until the delete is confirmed.
 */
@Composable
private fun DetailDialog(title: String, lines: List<String>, onDelete: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, fontFamily = inkKaiFamily) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                lines.forEach { line ->
                    Text(line, fontFamily = inkKaiFamily, modifier = Modifier.padding(vertical = 4.dp))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = detailDialogDismissAction(onDismiss)) { Text("关闭", fontFamily = inkKaiFamily) }
        },
        dismissButton = {
            TextButton(onClick = detailDialogDeleteAction(onDelete)) {
                Text("删除", color = InkWashTheme.colors.cinnabar, fontFamily = inkKaiFamily)
            }
        }
    )
}

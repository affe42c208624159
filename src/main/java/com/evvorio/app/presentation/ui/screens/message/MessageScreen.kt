/*
 * Runs a message centre with two tabs, each backed by its own list held in remembered state. Push
 * messages load page by page through loadMessages. That function writes messages, hasMorePages,
 * currentPage and the two loading flags, and the composable branches on those values. In-app
 * messages are fetched as one batch of pageSize into inAppMessages. A lifecycle observer runs both
 * loads on every resume. The row helpers MessageItemContent, MessageLoadingItem and
 * InAppMessageItem receive these same state holders and the shared scope, so their actions can
 * work on the lists this screen displays. MessageItem, InAppMessageCardContent and MessageTitleRow
 * only draw from the values they are given.
 */
package com.evvorio.app.presentation.ui.screens.message

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.data.PushMessage
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserMessage
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 消息中心页面
 *
 * 两个标签：推送消息（分页，点击进入详情，长按删除）与站内消息（展开阅读，可跳转 actionUrl）。
 * 每次回到前台都重新加载。
 */
@Composable
fun MessageScreen(
    onBack: () -> Unit,
    onMessageClick: (String) -> Unit,
    onPushSettingsClick: () -> Unit = MessageScreenNoOp,
    onNavigateToScreen: (String) -> Boolean = MessageScreenAlwaysFalse
) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // One size of 20 is used both for each push page and for the single in-app fetch.
    val pageSize = 20

    // Tab 0 is the push list and tab 1 the in-app list, matching the title order in the TabRow.
    val selectedTab = remember { mutableIntStateOf(0) }
    val messages = remember { mutableStateOf<List<PushMessage>>(emptyList()) }
    val inAppMessages = remember { mutableStateOf<List<UserMessage>>(emptyList()) }
    // isLoading starts as true, so the first frames show the loader until the first resume load
    // finishes. With no user, loadMessages clears the flag at once.
    val isLoading = remember { mutableStateOf(true) }
    val isLoadingMore = remember { mutableStateOf(false) }
    val hasMorePages = remember { mutableStateOf(false) }
    val currentPage = remember { mutableIntStateOf(0) }
    // A single expanded id means at most one in-app card is open at a time.
    var expandedId by remember { mutableStateOf<Long?>(null) }
    // The user id is captured on first composition only. A login change while this screen stays
    // composed is not picked up.
    val userId = remember { TokenManager.getUserInfo(context)?.id }

    // Both lists reload on every resume, so reading a message in its detail shows here on return.
    DisposableEffect(lifecycleOwner) {
        // Every resume reloads page 0 in replace mode, so an earlier scroll through extra pages
        // collapses back to the first page.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                loadMessages(userId, scope, isLoading, isLoadingMore, pageSize, messages, hasMorePages, currentPage, 0, false)
                // The in-app load is skipped here when no user is logged in, while the push load
                // makes the same check inside loadMessages.
                if (userId != null) {
                    scope.launch { inAppMessages.value = withContext(Dispatchers.IO) { loadInAppMessages(pageSize) } }
                }
            }
        }
        // The observer is registered at once. The disposable built from the same owner and
        // observer is what the effect returns, and the effect reruns if lifecycleOwner changes.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensions.screenPadding)
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // 标题栏
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(painter = painterResource(InkIcons.arrowBack), contentDescription = "返回", tint = colors.paperNew)
            }
            Text(
                text = "消息中心",
                modifier = Modifier.weight(1f),
                color = colors.bronze,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                )
            )
            // The tab holder is passed itself, not its current index, together with both lists.
            // The work is launched on IO.
            TextButton(onClick = { scope.launch(Dispatchers.IO) { markAllRead(selectedTab, scope, messages, inAppMessages) } }) {
                Text("全部已读", color = colors.paperAged, fontFamily = inkKaiFamily)
            }
            IconButton(onClick = onPushSettingsClick) {
                Icon(painter = painterResource(InkIcons.notification), contentDescription = "推送设置", tint = colors.paperNew)
            }
        }

        // Switching tabs only changes selectedTab.intValue. It triggers no load, so each tab shows
        // whatever its list last held.
        TabRow(selectedTabIndex = selectedTab.intValue, containerColor = colors.inkDense, contentColor = colors.bronze) {
            listOf("推送消息", "站内消息").forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = { selectedTab.intValue = index },
                    text = { Text(title, fontFamily = inkKaiFamily) }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        val pushList = messages.value
        val inAppList = inAppMessages.value
        // On either tab, the loader shows only while a push load runs and the push list is empty.
        // A reload over existing rows keeps those rows visible.
        if (isLoading.value && pushList.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                YaoLineLoader(color = colors.bronze)
            }
        } else if (selectedTab.intValue == 0 && pushList.isEmpty() || selectedTab.intValue == 1 && inAppList.isEmpty()) {
            Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                Text("暂无消息", color = colors.paperAged, fontFamily = inkKaiFamily)
            }
        } else if (selectedTab.intValue == 0) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Lazy item keys must be unique. For appended pages, loadMessages keeps them
                // unique with distinctBy on id.
                items(pushList.size, key = { pushList[it].id }) { index ->
                    MessageItemContent(pushList, scope, { id -> onMessageClick(id.toString()) }, messages)(index)
                }
                // The loading row is added only while the last load reported more pages. It is
                // built from the same paging state and loading flags as loadMessages.
                if (hasMorePages.value) {
                    item {
                        with(
                            MessageLoadingItem(
                                currentPage, userId, scope, isLoading, isLoadingMore, pageSize, messages,
                                hasMorePages, colors
                            )
                        ) { MessageLoadingItem() }
                    }
                }
                // The bottom spacer follows the last row or the loading row, so the final card can
                // scroll clear of the screen's bottom edge.
                item { PushListBottomSpacer() }
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Row keys come from MessageIdSelector rather than from the push ids used on the
                // other tab.
                items(inAppList.size, key = { MessageIdSelector(inAppList[it]) }) { index ->
                    InAppMessageItem(
                        items = inAppList,
                        expandedId = expandedId,
                        onToggle = { message ->
                            expandedId = if (expandedId == message.id) null else message.id
                            if (!message.isRead) {
                                scope.launch(Dispatchers.IO) { markRead(message, scope, inAppMessages) }
                            }
                        },
                        colors = colors,
                        onDelete = { message -> scope.launch(Dispatchers.IO) { deleteMessage(message, scope, inAppMessages) } },
                        onActionClick = { message ->
                            message.actionUrl?.let { OpenActionUrl(onNavigateToScreen, it, context)() }
                        },
                        context = context
                    )(this, index)
                }
                // This gap keeps the final in-app card from sitting against the bottom edge of the
                // list.
                item { InAppListBottomSpacer() }
            }
        }
    }
}

/**
 * Loads page [page] of the push messages: the first page replaces the list, later pages
 * ([append]) add to it. Nothing is loaded without a logged-in user.
 */
internal fun loadMessages(
    userId: Long?,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    isLoadingMore: MutableState<Boolean>,
    pageSize: Int,
    messages: MutableState<List<PushMessage>>,
    hasMorePages: MutableState<Boolean>,
    currentPage: MutableIntState,
    page: Int,
    append: Boolean
) {
    // With no user, only the initial loader flag is cleared. The list, page and more-pages flag
    // are left as they were.
    if (userId == null) {
        isLoading.value = false
        return
    }
    // Only one flag is raised: isLoadingMore for an appended page, isLoading for a replacing load.
    if (append) isLoadingMore.value = true else isLoading.value = true
    scope.launch {
        // The IO call returns the loaded rows together with whether more pages exist.
        val (loaded, more) = withContext(Dispatchers.IO) { loadMessagesResult(page, pageSize) }
        // A message that arrived meanwhile shifts the pages, so ids are kept unique for the list keys.
        messages.value = if (append) (messages.value + loaded).distinctBy { it.id } else loaded
        hasMorePages.value = more
        // currentPage records the page just loaded, and later page requests are counted from it.
        currentPage.intValue = page
        // Both flags are cleared whichever one was raised, so neither indicator can stay on.
        isLoading.value = false
        isLoadingMore.value = false
    }
}

/** Tapping a push message: marks it read and opens its detail. */
internal fun messageItemClickAction(
    message: PushMessage,
    scope: CoroutineScope,
    onNavigateToDetail: (Long) -> Unit,
    messages: MutableState<List<PushMessage>>
): () -> Unit = PushMessageClick(message, scope, { id -> onNavigateToDetail(id.toLong()) }, messages)

/** Long-pressing a push message deletes it. */
internal fun messageItemLongClickAction(
    message: PushMessage,
    scope: CoroutineScope,
    messages: MutableState<List<PushMessage>>
): () -> Unit = DeleteMessageClick(message, scope, messages)

/** One push message row: unread dot, title, a two-line preview and the time. */
@Composable
internal fun MessageItem(message: PushMessage, onClick: () -> Unit, onLongClick: () -> Unit) {
    val colors = InkWashTheme.colors
    // Both the tap and the long-press handlers are handed to InkCard, which receives them
    // directly.
    InkCard(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        variant = InkCardVariant.Standard,
        onClick = onClick,
        onLongClick = onLongClick
    ) {
        MessageTitleRow(message.title, message.isRead, colors)
        // The preview is capped at two lines with an ellipsis. The full text is left for the
        // detail screen.
        Text(
            text = message.content,
            color = colors.paperAged,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
        )
        // A null createdAt omits the time line. Otherwise each 'T' is shown as a space.
        message.createdAt?.let {
            Text(it.replace('T', ' '), color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The body of an in-app message card: collapsed it shows the summary, expanded the content and its link. */
@Composable
internal fun InAppMessageCardContent(
    isExpanded: Boolean,
    message: UserMessage,
    colors: InkWashColors,
    onDelete: (UserMessage) -> Unit,
    onActionClick: (UserMessage) -> Unit,
    context: Context
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f lets the title take the remaining width, so the delete icon stays at the
            // end of the row.
            Box(modifier = Modifier.weight(1f)) { MessageTitleRow(message.title, message.isRead, colors) }
            // The click handler comes from MessageDeleteAction, built from onDelete and this
            // message.
            IconButton(onClick = MessageDeleteAction(onDelete, message)) { DeleteIcon(colors) }
        }
        // When collapsed, the card shows the summary, or the content if summary is null, in two
        // lines. When expanded, it shows the full content with no line limit. The elvis operator
        // binds inside the else branch.
        Text(
            text = if (isExpanded) message.content else message.summary ?: message.content,
            color = colors.paperAged,
            maxLines = if (isExpanded) Int.MAX_VALUE else 2,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily)
        )
        // The time line follows the same rule as the push rows: null is omitted, and each 'T'
        // becomes a space.
        message.createdAt?.let {
            Text(it.replace('T', ' '), color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
        }
        // The link is offered only on an expanded card whose actionUrl is neither null nor blank.
        if (isExpanded && !message.actionUrl.isNullOrBlank()) {
            TextButton(onClick = { onActionClick(message) }) {
                Text("查看详情", color = colors.bronze, fontFamily = inkKaiFamily)
            }
        }
    }
}

/** A message title, bold with a cinnabar dot while unread. */
@Composable
private fun MessageTitleRow(title: String, isRead: Boolean, colors: InkWashColors) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Unread titles get an 8 dp dot and a 6 dp gap before the text. Read titles start flush
        // left.
        if (!isRead) {
            Box(modifier = Modifier.size(8.dp).background(colors.cinnabar, CircleShape))
            Spacer(modifier = Modifier.width(6.dp))
        }
        // The title is cut to one line with an ellipsis, and its weight depends on the read state.
        Text(
            text = title,
            color = colors.paperNew,
            fontWeight = if (isRead) FontWeight.Normal else FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily)
        )
    }
}

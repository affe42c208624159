/*
 * Shows a single push message looked up by its string id. A LaunchedEffect keyed on the parsed id
 * loads the message on the IO dispatcher and stores it in messageState, then clears isLoading. If
 * the message is still unread, the effect then runs MarkAsReadTask with the same state holder. The
 * body switches between a loader, a not-found notice and the message card. The delete button and
 * the action link launch tasks on the remembered scope, and those tasks share snackbarHostState
 * for feedback. The snackbar host is layered over the scrolling column inside a Box.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.PushMessage
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 推送消息详情页面
 *
 * 加载消息并标记已读；可删除（删除成功即返回）；actionUrl 交给 [onActionClick]，不支持时提示。
 */
@Composable
fun MessageDetailScreen(
    messageId: String,
    onBack: () -> Unit,
    onActionClick: (String) -> Boolean
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // This is kept as a plain MutableState rather than a by-delegate, so the holder itself can be
    // handed to MarkAsReadTask.
    val messageState = remember { mutableStateOf<PushMessage?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    // Any id that is not a valid Long, such as "abc", parses to null. The effect then stops
    // without loading, and the not-found text is shown.
    val msgId = messageId.toLongOrNull()

    // The effect is keyed on msgId, so recompositions with the same id do not reload, while a
    // different id restarts the load.
    LaunchedEffect(msgId) {
        if (msgId == null) {
            isLoading = false
            return@LaunchedEffect
        }
        // A null result means the message was not found. The not-found branch below handles it.
        val loaded = withContext(Dispatchers.IO) { LoadMessageTask(msgId)() }
        messageState.value = loaded
        // isLoading is cleared before marking as read, so the content appears without waiting for
        // the second IO call.
        isLoading = false
        // The mark-as-read step runs only for a message that exists and is unread. An already-read
        // message causes no second write.
        if (loaded != null && !loaded.isRead) {
            withContext(Dispatchers.IO) { MarkAsReadTask(msgId, scope, messageState)() }
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = dimensions.screenPadding)
        ) {
            Spacer(modifier = Modifier.height(16.dp))

            // The message is read once per composition, so the delete button and the body branch
            // both see the same snapshot.
            val message = messageState.value
            // 标题栏
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(painter = painterResource(InkIcons.arrowBack), contentDescription = "返回", tint = colors.paperNew)
                }
                Text(
                    text = "消息详情",
                    modifier = Modifier.weight(1f),
                    color = colors.bronze,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.Bold,
                        fontFamily = inkKaiFamily,
                        letterSpacing = 2.sp
                    )
                )
                // The delete button appears only once a message is loaded. The task runs on IO and
                // receives onBack and the snackbar host for its outcome.
                if (message != null) {
                    IconButton(onClick = {
                        scope.launch(Dispatchers.IO) { DeleteMessageTask(message, scope, onBack, snackbarHostState)() }
                    }) {
                        Icon(painter = painterResource(InkIcons.delete), contentDescription = "删除", tint = colors.paperAged)
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Loading is checked first because message is also null while the load is still
            // running. Without this order, the not-found text would flash up before the content.
            if (isLoading) {
                Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    YaoLineLoader(color = colors.bronze)
                }
            } else if (message == null) {
                Box(modifier = Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    Text("消息不存在或已删除", color = colors.paperAged, fontFamily = inkKaiFamily)
                }
            } else {
                InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Standard) {
                    Text(
                        text = message.title,
                        color = colors.paperNew,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = inkKaiFamily)
                    )
                    // A null createdAt omits the line. Otherwise every 'T' becomes a space, so a
                    // date and time joined by T reads as two words.
                    message.createdAt?.let {
                        Text(it.replace('T', ' '), color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = message.content,
                        color = colors.paperAged,
                        style = MaterialTheme.typography.bodyLarge.copy(fontFamily = inkKaiFamily)
                    )
                    val actionUrl = message.actionUrl
                    // A null or blank actionUrl hides the link entirely.
                    if (!actionUrl.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(12.dp))
                        // onActionClick reports whether it handled the URL. A false result
                        // launches the snackbar task on the composition scope, which does not use
                        // the IO dispatcher.
                        TextButton(onClick = {
                            if (!onActionClick(actionUrl)) scope.launch { ShowLinkUnsupportedTask(snackbarHostState)() }
                        }) {
                            Text("查看详情", color = colors.bronze, fontFamily = inkKaiFamily)
                        }
                    }
                }
            }
        }

        // The snackbar host is a sibling of the column rather than a child. It therefore stays
        // pinned to the bottom centre however far the content is scrolled.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        )
    }
}

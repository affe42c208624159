/*
 * Renders one in-app message row of a lazy list as a tappable card that expands to show its
 * details. The list owner creates it with the full item list and the currently expanded id, then
 * calls it once per index. Tapping the card passes the message to onToggle; delete and action
 * callbacks go straight to the card content.
 */
package com.evvorio.app.presentation.ui.screens.message

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evvorio.app.data.UserMessage
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class InAppMessageItem(
    private val items: List<Any?>,
    private val expandedId: Long?,
    private val onToggle: (UserMessage) -> Unit,
    private val colors: InkWashColors,
    private val onDelete: (UserMessage) -> Unit,
    private val onActionClick: (UserMessage) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a UserMessage, so items must hold only
        // UserMessage values.
        val message = items[index] as UserMessage
        val isExpanded = expandedId != null && expandedId == message.id
        val onClick: () -> Unit = { onToggle(message) }

        InkCard(
            modifier = Modifier.fillMaxWidth(),
            variant = InkCardVariant.Standard,
            onClick = onClick,
        ) {
            InAppMessageCardContent(
                isExpanded = isExpanded,
                message = message,
                colors = colors,
                onDelete = onDelete,
                onActionClick = onActionClick,
                context = context,
            )
        }
    }
}

/*
 * Renders one action group as a card inside a lazy list item and records an action when one of its
 * entries is tapped. The card is expanded only while tab index 0 is selected. A tap goes to
 * recordAction, whose callback gets a record or null. Antidote suggestions from that record go
 * into the shared dialog state. A coroutine on the given scope then shows the result snackbars and
 * may publish a points event.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.evvorio.app.data.KarmaActionGroup
import com.evvorio.app.data.KarmaAntidote
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 行为分组卡片 — 点击条目即记录
 */
class ActionGroupItem(
    private val group: KarmaActionGroup,
    private val selectedTab: MutableIntState,
    private val recordedActions: State<Set<String>>,
    private val userId: Long?,
    private val viewModel: KarmaViewModel,
    private val scope: CoroutineScope,
    private val showAntidoteDialog: MutableState<List<KarmaAntidote>?>,
    private val snackbarHostState: SnackbarHostState,
    private val challengePointsEvent: MutableState<PointsEarnedEvent?>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
                KarmaActionGroupCard(
                    group = group,
                    isExpanded = selectedTab.intValue == 0,
                    recordedActions = recordedActions.value,
                    onItemClick = { actionItem ->
                        if (userId != null) {
                            // Taps do nothing when userId is null. Otherwise a null record in this
                            // callback means the recording failed.
                            viewModel.recordAction(actionItem.actionType) { karmaRecord ->
                                // 有化解建议时弹出解药弹窗
                                if (karmaRecord?.antidoteSuggestions?.isNotEmpty() == true) {
                                    // This runs before the outcome is checked, so the dialog opens
                                    // for any record that has suggestions, including one marked
                                    // ALREADY_COMPLETED.
                                    showAntidoteDialog.value = karmaRecord.antidoteSuggestions
                                }
                                // showSnackbar suspends until the message is dismissed, so it must
                                // run in a coroutine, and each call here waits for the one before
                                // it.
                                scope.launch {
                                    if (karmaRecord == null) {
                                        snackbarHostState.showSnackbar("记录失败，请稍后重试")
                                    } else if (karmaRecord.description == "ALREADY_COMPLETED") {
                                        snackbarHostState.showSnackbar("今日已完成「${actionItem.name}」")
                                    } else {
                                        // 触发功德分获得事件
                                        if (karmaRecord.points != 0) {
                                            challengePointsEvent.value = PointsEarnedEvent(karmaRecord.points, "功德分")
                                        }
                                        // For example, 5 gives "+5", -3 gives "-3" and 0 gives
                                        // "0".
                                        val pointsText = if (karmaRecord.points > 0) "+${karmaRecord.points}" else "${karmaRecord.points}"
                                        val actionName = karmaRecord.actionTypeName
                                        // 先提示记录结果
                                        snackbarHostState.showSnackbar("已记录「$actionName」$pointsText")
                                        // 升级消息（等上一条提示消失后再弹）
                                        karmaRecord.levelUpMessage?.let {
                                            // Because the previous showSnackbar suspends until it
                                            // is dismissed, the level-up text only appears after
                                            // the record message is gone.
                                            snackbarHostState.showSnackbar(it)
                                        }
                                    }
                                }
                            }
                        }
                    },
                )
    }
}

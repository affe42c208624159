/*
 * Result handler for recording a good deed. A null record means the recording failed and shows a
 * retry message. Otherwise it shows the points the record added.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState

import com.evvorio.app.data.KarmaRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RecordCallback(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (KarmaRecord?) -> Unit {
    override fun invoke(record: KarmaRecord?) {
        scope.launch {
            if (record == null) {
                snackbarHostState.showSnackbar("记录失败，请稍后重试")
            } else {
                snackbarHostState.showSnackbar("已记录对冲善行 +${record.points}")
                // showSnackbar suspends until its snackbar is dismissed, so any level-up message
                // shows after the points message.
                record.levelUpMessage?.let { snackbarHostState.showSnackbar(it) }
            }
        }
    }
}

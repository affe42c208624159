/*
 * A function object that stores the tapped record in the confirmation state so a delete prompt can
 * show. It deletes nothing itself.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaRecord

/** 记录删除回调：弹出删除确认 */
class DeleteRecordCallback(
    private val showDeleteRecordConfirm: MutableState<KarmaRecord?>,
) : (KarmaRecord) -> Unit {
    override operator fun invoke(record: KarmaRecord) {
        showDeleteRecordConfirm.value = record
    }
}

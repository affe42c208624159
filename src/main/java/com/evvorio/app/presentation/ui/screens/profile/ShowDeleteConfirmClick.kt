/*
 * Click callback that only sets the shared delete-confirmation flag to true, never back to false.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * 显示删除确认对话框
 */
internal class ShowDeleteConfirmClick(private val showDeleteConfirmDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDelegate.value = true
    }
}

package com.evvorio.app.presentation.ui.screens.chat

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hand-rolled factory because we need to pass the [sessionId] argument into
 * the ViewModel.
 */
class DivinationChatViewModelFactory(
    private val application: Application,
    private val sessionId: String,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns this ViewModel whatever modelClass asks for, so the unchecked cast holds only
        // for DivinationChatViewModel requests.
        return DivinationChatViewModel(application, sessionId) as T
    }
}

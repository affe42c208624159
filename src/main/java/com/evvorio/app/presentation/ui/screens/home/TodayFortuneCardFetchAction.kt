/*
 * Wraps a fortune fetch as a no-argument callback that forwards its captured arguments to
 * startFetch. The MutableState holders are shared, so its writes reach composables reading them.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.FortuneAnalysisData

import kotlinx.coroutines.CoroutineScope

import okhttp3.OkHttpClient

class TodayFortuneCardFetchAction(
    private val isLoggedIn: Boolean,
    private val userProfile: UserProfile,
    private val scope: CoroutineScope,
    private val isFetching: MutableState<Boolean>,
    private val fetchError: MutableState<Boolean>,
    private val gson: Gson,
    private val httpClient: OkHttpClient,
    private val fortuneResult: MutableState<FortuneAnalysisData?>
) : () -> Unit {
    override fun invoke() {
        // isLoggedIn and userProfile are fixed at construction, so rebuild the action when they
        // change.
        startFetch(isLoggedIn, userProfile, scope, isFetching, fetchError, gson, httpClient, fortuneResult)
    }
}

/*
 * Renders a daily challenge card and forwards claims to KarmaViewModel.claimChallenge, but only
 * when a user id is present. Its points callback shows a snackbar and publishes a
 * PointsEarnedEvent.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

import kotlinx.coroutines.launch

@Composable
internal fun DailyChallengeItem(
    challenge: com.evvorio.app.data.KarmaDailyChallenge,
    actionInProgress: Boolean,
    userId: Long?, viewModel: KarmaViewModel, scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState,
    challengePointsEvent: MutableState<PointsEarnedEvent?>
) {
    DailyChallengeCard(
        challenge = challenge,
        actionInProgress = actionInProgress,
        onClaim = {
            if (userId != null) {
                viewModel.claimChallenge(it) { points ->
                    scope.launch {
                        // showSnackbar is a suspend function, so it runs in a coroutine launched
                        // from the caller's scope.
                        snackbarHostState.showSnackbar("领取成功，获得 $points 功德！")
                    }
                    // The timestamp trigger differs between claims, so two claims worth the same
                    // points still produce different events.
                    challengePointsEvent.value = PointsEarnedEvent(points = points, trigger = System.currentTimeMillis())
                }
            }
        }
    )

}

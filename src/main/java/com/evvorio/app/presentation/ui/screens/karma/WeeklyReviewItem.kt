/*
 * Renders the weekly review card and saves the entered reflection through
 * KarmaViewModel.saveReflection, but only when a user id is present.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable

import kotlinx.coroutines.launch

@Composable
internal fun WeeklyReviewItem(
    review: com.evvorio.app.data.KarmaWeeklyReview,
    userId: Long?, viewModel: KarmaViewModel, scope: kotlinx.coroutines.CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    WeeklyReviewCard(
        review = review,
        onSave = { reflection ->
            if (userId != null) {
                viewModel.saveReflection(reflection) { success ->
                    scope.launch {
                        // The success flag picks between two messages, and the snackbar is
                        // launched in scope because showSnackbar suspends.
                        snackbarHostState.showSnackbar(if (success) "感悟已保存" else "保存失败，请稍后重试")
                    }
                }
            }
        }
    )

}

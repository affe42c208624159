package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.KarmaWeeklyReview

// Leaves edit mode and restores the saved reflection of the review
internal fun reflectionCancelClick(
    review: KarmaWeeklyReview,
    isEditing: MutableState<Boolean>,
    reflectionText: MutableState<String>
): () -> Unit = {
    isEditing.value = false
    reflectionText.value = review.reflection ?: ""
}

/*
 * Draws the save button's bold label in the theme's success color. Its text depends on isSaving,
 * so the button shows a progress label while a save is running.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.presentation.ui.theme.InkWashTheme

@Composable
internal fun RowScope.SaveButtonLabel(isSaving: MutableState<Boolean>) {
    Text(
        if (readIsSaving(isSaving)) "封存中…" else "确认封存",
        color = InkWashTheme.colors.success,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelLarge,
    )
}

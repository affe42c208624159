/*
 * Renders the gender part of a card column: a title, a 12dp gap, then a row with one option for
 * male and one for female. Each option reads the shared MutableState to decide whether it is
 * selected, and writes its own Gender into that state when chosen. Only one value is stored at a
 * time, so choosing one option deselects the other. Whoever owns the state sees the change, and
 * the options recompose with the new selection.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * Card content for the gender selection with Male/Female options.
 */
class GenderSelection(
    private val colors: InkWashColors,
    private val gender: MutableState<Gender>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
                Text(
                    text = "性别",
                    color = colors.paperAged,
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(12.dp))
                // Both options take weight(1f), so the row width left after the 16dp gap is split
                // evenly between them. Alignment.Top lines up their top edges when their heights
                // differ.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 男
                    GenderOption(
                        modifier = Modifier.weight(1f),
                        label = "男",
                        isSelected = gender.value == Gender.MALE,
                        onSelected = { gender.value = Gender.MALE }
                    )
                    // 女
                    GenderOption(
                        modifier = Modifier.weight(1f),
                        label = "女",
                        isSelected = gender.value == Gender.FEMALE,
                        onSelected = { gender.value = Gender.FEMALE }
                    )
                }
    }
}

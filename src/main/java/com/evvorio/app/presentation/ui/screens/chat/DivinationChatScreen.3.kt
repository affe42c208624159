package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/*
 * Part of the divination chat screen: the list of suggested prompts. It lays out
 * each prompt as a tappable ink-wash box and reports the chosen text through onPick.
 */
@Composable
private fun SuggestedPrompts(
    prompts: List<String>,
    onPick: (String) -> Unit,
) {
    val colors = InkWashTheme.colors
    // The 8 dp spacing applies between the heading and the first box as well as between boxes.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "试试这样问",
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperAged,
        )
        // An empty list leaves only the heading with no boxes under it. Duplicate prompts each get
        // their own box, and either one reports the same text.
        prompts.forEach { prompt ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(
                        0.5.dp,
                        colors.inkWash.copy(alpha = 0.5f),
                        RoundedCornerShape(2.dp),
                    )
                    .background(colors.inkMedium, RoundedCornerShape(2.dp))
                    .clickable(onClickLabel = prompt, role = Role.Button) {
                        // Because clickable comes before padding, the tap area covers the whole
                        // box including its inner padding. The prompt text is also the click label
                        // announced by accessibility services.
                        onPick(prompt)
                    }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                Text(
                    text = prompt,
                    style = MaterialTheme.typography.bodySmall
                        .copy(fontFamily = inkKaiFamily),
                    color = colors.paperAged,
                )
            }
        }
    }
}

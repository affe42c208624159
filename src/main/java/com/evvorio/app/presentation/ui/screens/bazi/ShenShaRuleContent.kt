/*
 * Renders a ShenShaRule's rule text as padded, bronze-coloured bodyMedium Text, packaged as a
 * composable lambda object so it can fill any @Composable () -> Unit slot.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.ShenShaRule
import com.evvorio.app.presentation.ui.theme.InkWashTheme

internal class ShenShaRuleContent(
    private val shenShaRule: ShenShaRule?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = shenShaRule?.rule ?: "根据八字五行推算",
            modifier = Modifier.padding(12.dp),
            color = InkWashTheme.colors.bronze,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

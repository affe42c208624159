/*
 * Shows a rule's text in the bronze body style with 12dp padding.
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

/**
 * 神煞规则文本展示
 */
@Composable
internal fun ShenShaRuleText(shenShaRule: ShenShaRule?) {
    // A null rule object and a null rule string both fall back to the fixed default text, so the
    // Text always has content.
    val rule = shenShaRule?.rule ?: "根据八字五行推算"
    Text(
        text = rule,
        style = MaterialTheme.typography.bodyMedium,
        color = InkWashTheme.colors.bronze,
        modifier = Modifier.padding(12.dp)
    )
}

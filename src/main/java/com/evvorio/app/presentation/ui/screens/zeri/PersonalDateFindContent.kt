/*
 * Composable content that shows PersonalAnalyzingPanel while analyzing is true, and otherwise an
 * enabled fire-colored primary button that calls onFindClick.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.Composable
import com.evvorio.app.presentation.ui.theme.InkWashColors

internal class PersonalDateFindContent(
    private val colors: InkWashColors,
    private val onFindClick: () -> Unit,
) : @Composable (Boolean) -> Unit {
    @Composable
    override fun invoke(analyzing: Boolean) {
        if (analyzing) {
            PersonalAnalyzingPanel()
            // Returning early keeps the find button hidden while analysis is running.
            return
        }
        InkPrimaryActionButton("查找吉日", colors.elementFire, true, onFindClick)
    }
}

/*
 * Ends the push message list with 80 dp of empty vertical space.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Because it extends LazyItemScope, this can only be called from inside a lazy list item block.
 */
@Composable
internal fun LazyItemScope.PushListBottomSpacer() {
    Spacer(Modifier.height(80.dp))
}

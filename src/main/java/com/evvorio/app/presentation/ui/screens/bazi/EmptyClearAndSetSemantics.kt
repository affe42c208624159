/*
 * Sets no properties, so when used as a clearAndSetSemantics block it leaves the node with no
 * semantics.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object EmptyClearAndSetSemantics : (SemanticsPropertyReceiver) -> Unit {
        override fun invoke(clearAndSetSemantics: SemanticsPropertyReceiver) {}
    }

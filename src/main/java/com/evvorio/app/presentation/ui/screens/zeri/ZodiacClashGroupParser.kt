/*
 * Turns a name into its ClashGroup constant; empty gives null, and unknown names throw.
 */
package com.evvorio.app.presentation.ui.screens.zeri

internal object ZodiacClashGroupParser : (String) -> ClashGroup? {
    override fun invoke(name: String): ClashGroup? =
        if (name.isEmpty()) null else ClashGroup.valueOf(name)
}

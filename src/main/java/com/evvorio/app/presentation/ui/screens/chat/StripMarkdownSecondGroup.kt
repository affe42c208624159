/*
 * Regex replace transform returning capture group 1's text for each match.
 */
package com.evvorio.app.presentation.ui.screens.chat

import kotlin.text.MatchResult

internal object StripMarkdownSecondGroup : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = it.groupValues[1]
}

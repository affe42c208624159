/*
 * Replace transform that yields the text of capture group 1 per match.
 */
package com.evvorio.app.presentation.ui.screens.chat

import kotlin.text.MatchResult

internal object StripMarkdownThirdGroup : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = it.groupValues[1]
}

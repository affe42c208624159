/*
 * Regex replace transform that substitutes each match with its first capture group.
 */
package com.evvorio.app.presentation.ui.screens.chat

import kotlin.text.MatchResult

internal object StripMarkdownFirstGroup : (MatchResult) -> CharSequence {
    override fun invoke(it: MatchResult): CharSequence = it.groupValues[1]
}

/*
 * Removes the first MD_HEADING match and a leading > quote marker. Then it rewrites a leading +,
 * -, * or • list marker as "• ".
 */
package com.evvorio.app.presentation.ui.screens.chat

import kotlin.text.Regex

internal object StripMarkdownLine : (String) -> CharSequence {
    override fun invoke(line: String): CharSequence {
        var l = line
        l = MD_HEADING.replaceFirst(l, "")
        l = Regex("^\\s*>\\s?").replaceFirst(l, "")
        l = Regex("^\\s*[+\\-*•]\\s+").replaceFirst(l, "• ")
        return l
    }
}

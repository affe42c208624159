package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
private fun ChatActionText(text: String, onClick: () -> Unit) {
    val colors = InkWashTheme.colors
    Text(
        text = text,
        color = colors.cinnabar,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
        modifier =
            Modifier
                .clickable(onClickLabel = text, role = Role.Button, onClick = onClick)
                .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}

/**
 * A marker needs whitespace after it, so "**bold**" or "-5" stays a paragraph.
 */
private val MD_BULLET = Regex("^[+\\-*•]\\s+")
/**
 * "3) foo" gives number "3" and text "foo". "1." and "1)" need whitespace after them, but "1、"
 * does not.
 */
private val MD_ORDERED = Regex("^(\\d+)(?:[.)]\\s+|、\\s*)")
private val MD_HEADING_FULL = Regex("^(#{1,6})\\s*(.*)$")

private fun isHorizontalRule(t: String): Boolean {
    // "--" or "**" is too short to be a rule and falls through to a later check.
    if (t.length < 3) return false
    return t.all { it == '-' } || t.all { it == '*' } || t.all { it == '_' }
}

/**
 * Parses a subset of markdown into blocks.
 *
 * Supported: fenced ``` code blocks (``` ... ```), ATX headings (# to ######, levels capped at 3),
 * blockquotes (> ...), bullet lists (- / * / + / •), ordered lists (1. / 1) or 1、), horizontal
 * rules (--- / *** / ___), and plain paragraphs.
 */
private fun parseBlocks(markdown: String): List<MdBlock> {
    val blocks = mutableListOf<MdBlock>()
    val lines = markdown.split("\n")
    var i = 0
    while (i < lines.size) {
        val raw = lines[i]
        val trimmed = raw.trimEnd()
        val st = trimmed.trimStart()

        // Fenced code block
        if (st.startsWith("```")) {
            val buf = StringBuilder()
            i++ // skip opening fence
            while (i < lines.size && !lines[i].trimStart().startsWith("```")) {
                if (buf.isNotEmpty()) buf.append("\n")
                // Code lines are kept untrimmed so indentation survives.
                buf.append(lines[i])
                i++
            }
            // If the fence is never closed, every remaining line ends up in this code block.
            if (i < lines.size) i++ // skip closing fence
            blocks.add(MdBlock.Code(buf.toString()))
            continue
        }

        // Horizontal rule
        if (isHorizontalRule(st)) {
            blocks.add(MdBlock.Rule)
            i++
            continue
        }

        // Blockquote — consecutive quoted lines collapse into one block
        if (st.startsWith(">")) {
            val buf = StringBuilder()
            while (i < lines.size && lines[i].trimStart().startsWith(">")) {
                val line = lines[i].trimStart().removePrefix(">").trimStart()
                if (buf.isNotEmpty()) buf.append("\n")
                buf.append(line)
                i++
            }
            blocks.add(MdBlock.Quote(buf.toString()))
            continue
        }

        // ATX heading — group 2 of MD_HEADING_FULL is the text; group 1's length (1..6) is the level
        if (st.startsWith("#")) {
            val m = MD_HEADING_FULL.find(st)
            val text = m?.groupValues?.get(2)?.trim().orEmpty()
            if (text.isNotBlank()) {
                // `m` cannot be null here, because `text` is only non-blank when the regex
                // matched. "#### Title" is capped to level 3. A bare "#" is dropped.
                val level = m!!.groupValues[1].length.coerceAtMost(3)
                blocks.add(MdBlock.Heading(level, text))
            }
            i++
            continue
        }

        // Bullet list item
        if (MD_BULLET.containsMatchIn(st)) {
            blocks.add(MdBlock.Bullet(st.replaceFirst(MD_BULLET, "")))
            i++
            continue
        }

        // Ordered list item
        if (MD_ORDERED.containsMatchIn(st)) {
            val num = MD_ORDERED.find(st)?.groupValues?.get(1).orEmpty()
            blocks.add(MdBlock.Ordered(num, st.replaceFirst(MD_ORDERED, "")))
            i++
            continue
        }

        // Plain paragraph (blank lines are skipped)
        if (trimmed.isNotBlank()) {
            // Each non-blank line becomes its own paragraph, and its leading indentation is kept.
            blocks.add(MdBlock.Paragraph(trimmed))
        }
        i++
    }
    return blocks
}

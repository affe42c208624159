package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders a markdown string as a column of styled blocks; when showCursor is set,
// the caret is placed on the last text-bearing block.
@Composable
private fun MarkdownText(
    markdown: String,
    showCursor: Boolean,
    color: androidx.compose.ui.graphics.Color,
    cursorColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
    onLinkClick: (String) -> Unit
) {
    val c = com.evvorio.app.presentation.ui.theme.InkWashTheme.colors
    // Parsing reruns only when the markdown string changes, so recompositions with the same text
    // reuse the parsed blocks.
    val blocks = androidx.compose.runtime.remember(markdown) { parseBlocks(markdown) }
    // Cursor sits on the last text-bearing block (trailing code blocks and rules are skipped).
    val lastText = blocks.indexOfLast {
        it is MdBlock.Heading || it is MdBlock.Paragraph || it is MdBlock.Bullet ||
                it is MdBlock.Ordered || it is MdBlock.Quote
    }
    androidx.compose.foundation.layout.Column(verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(6.dp)) {
        blocks.forEachIndexed { index, block ->
            val withCursor = showCursor && index == lastText
            when (block) {
                is MdBlock.Heading -> {
                    // Levels 1 and 2 share titleMedium and every deeper level uses titleSmall; all
                    // headings then get the Kai font and a 26.sp line height.
                    val style = when (block.level) {
                        1 -> MaterialTheme.typography.titleMedium
                        2 -> MaterialTheme.typography.titleMedium
                        else -> MaterialTheme.typography.titleSmall
                    }.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 26.sp)
                    // Headings ignore the color parameter and always draw in paperNew, in bold.
                    MdInline(markdownPrep(showCursor, block.text, withCursor), style, c.paperNew, c.cinnabar, cursorColor, weight = androidx.compose.ui.text.font.FontWeight.Bold, onLinkClick = onLinkClick)
                }
                is MdBlock.Bullet -> androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.Top) {
                    Text("·  ", color = c.bronze, lineHeight = 24.sp, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily))
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Ordered -> androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.Top) {
                    // The number is printed as parsed, not renumbered by position.
                    Text("${block.num}.  ", color = c.bronze, lineHeight = 24.sp, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily))
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Quote -> androidx.compose.foundation.layout.Row(modifier = Modifier.height(IntrinsicSize.Min)) {
                    // The row's IntrinsicSize.Min height lets this bar's fillMaxHeight match the
                    // quoted text's height; without it the bar would stretch to the parent's
                    // maximum height.
                    Box(modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight()
                        .background(c.bronze.copy(alpha = 0.6f), RoundedCornerShape(1.dp)))
                    Spacer(Modifier.width(10.dp))
                    // Quotes use paperAged and a tighter 22.sp line height instead of the caller's
                    // color.
                    MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 22.sp), c.paperAged, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                }
                is MdBlock.Code -> Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(c.inkHeavy.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                    .border(0.5.dp, c.inkWash.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart) {
                    // Code is shown raw through Text, not MdInline, so it gets no inline markup,
                    // no link clicks and no cursor, which is why lastText skips it.
                    Text(block.code, color = c.paperAged, style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, lineHeight = 20.sp))
                }
                // Rule carries no data, so it is matched by identity rather than with is.
                MdBlock.Rule -> Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .height(0.5.dp)
                    .background(c.inkWash.copy(alpha = 0.5f)))
                is MdBlock.Paragraph -> MdInline(markdownPrep(showCursor, block.text, withCursor), MaterialTheme.typography.bodyMedium.copy(fontFamily = com.evvorio.app.presentation.ui.theme.inkKaiFamily, lineHeight = 24.sp), color, c.cinnabar, cursorColor, onLinkClick = onLinkClick)
                else -> Unit
            }
        }
    }
}

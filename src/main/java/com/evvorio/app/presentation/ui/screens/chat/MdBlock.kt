/*
 * Closed set of Markdown block kinds, so a `when` over them can be exhaustive.
 */
package com.evvorio.app.presentation.ui.screens.chat

internal sealed interface MdBlock {
	data class Heading(val level: Int, val text: String) : MdBlock
	data class Quote(val text: String) : MdBlock
	data class Bullet(val text: String) : MdBlock
	/**
	 * The list number is kept as its source text.
	 */
	data class Ordered(val num: String, val text: String) : MdBlock
	data class Code(val code: String) : MdBlock
	object Rule : MdBlock
	data class Paragraph(val text: String) : MdBlock
}

/*
 * Toggles selection on tap: tapping the node that is already selected sends null to clear the
 * selection, and tapping any other node sends its memberId.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.GraphNode

internal class NodeSelectAction(
    private val onNodeSelect: (Long?) -> Unit,
    private val node: GraphNode,
    private val selectedNodeId: Long?
) : () -> Unit {
    override fun invoke() {
        val id = node.memberId
        onNodeSelect(if (selectedNodeId != null && id == selectedNodeId) null else node.memberId)
    }
}

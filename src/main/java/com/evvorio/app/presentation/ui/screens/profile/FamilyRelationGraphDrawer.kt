/*
 * Paints the whole family relation graph onto a Compose canvas in one pass. It is driven by a
 * shared reveal progress, plus per-edge and per-node animation states that the caller owns and
 * updates. Drawing runs in a fixed order: a radial wash and corner blots, then the visible edges
 * as curved strokes, then the nodes, so nodes paint over edge ends. Edges appear only once reveal
 * passes 0.75, while nodes fade in one after another by list index. Positions come from
 * nodePositions keyed by member id, and any edge or node without a position is skipped.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.evvorio.app.data.GraphEdge
import com.evvorio.app.data.GraphNode
import com.evvorio.app.presentation.ui.theme.InkWashColors

import java.util.Locale

import kotlin.math.sqrt

// Draws the ink-wash background, the relation edges and the member nodes of the family graph.
internal class FamilyRelationGraphDrawer(
    private val centerX: Float,
    private val centerY: Float,
    private val colors: InkWashColors,
    private val canvasSizePx: Float,
    private val reveal: State<Float>,
    private val edges: List<GraphEdge>,
    private val nodes: List<GraphNode>,
    private val edgeVisAnimations: Map<Pair<Long, Long>, State<Float>>,
    private val nodePositions: Map<Long, Offset>,
    private val shengColor: Color,
    private val keColor: Color,
    private val biheColor: Color,
    private val centerNodeId: Long?,
    private val nodeCount: Int,
    private val elementColorMap: Map<String, Color>,
    private val defaultNodeColor: Color,
    private val nodeSelectionAnimations: Map<Long, State<Float>>,
    private val selectedNodeId: Long?,
    private val pulseAlphaState: State<Float>
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope): Unit = with(drawScope) {
        val center = Offset(centerX, centerY)
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    colors.inkLight.copy(alpha = 0.12f),
                    colors.inkDense.copy(alpha = 0.04f),
                    Color.Transparent
                ),
                center = center,
                radius = canvasSizePx * 0.5f
            ),
            radius = canvasSizePx * 0.5f,
            center = center
        )

        // Decorative ink blots near the corners
        listOf(
            Offset(canvasSizePx * 0.15f, canvasSizePx * 0.12f) to canvasSizePx * 0.06f,
            Offset(0.88f * canvasSizePx, canvasSizePx * 0.85f) to canvasSizePx * 0.05f,
            Offset(0.82f * canvasSizePx, canvasSizePx * 0.15f) to canvasSizePx * 0.04f
        ).forEach { (position, radius) ->
            drawCircle(color = colors.inkWash.copy(alpha = 0.08f), radius = radius, center = position)
        }

        // These radii match the 38dp and 32dp node sizes drawn below, so at full size the edge
        // ends stop edgeGap short of each node outline.
        val centerRadius = 38.dp.toPx()
        val nodeRadius = 32.dp.toPx()
        val edgeGap = 10.dp.toPx()
        // Maps reveal 0.75..1.0 onto 0..1, the same ramp EdgeVisibilityLayer uses; e.g. reveal
        // 0.875 gives 0.5, and anything below 0.75 clamps to 0.
        val edgeReveal = ((reveal.value - 0.75f) * 4f).coerceIn(0f, 1f)

        edges.forEachIndexed { index, edge ->
            if (edgeReveal < 0.01f) return@forEachIndexed
            // The animation lookup is keyed by the directed (from, to) pair; a missing entry
            // counts as 0, which hides the edge.
            val edgeVis = edgeVisAnimations[edge.fromMemberId to edge.toMemberId]?.value ?: 0f
            if (edgeVis < 0.01f) return@forEachIndexed
            val from = nodePositions[edge.fromMemberId] ?: return@forEachIndexed
            val to = nodePositions[edge.toMemberId] ?: return@forEachIndexed

            // Any relation type other than SHENG or KE, including unknown ones, falls back to
            // biheColor.
            val edgeColor = when (edge.relationType) {
                "SHENG" -> shengColor
                "KE" -> keColor
                else -> biheColor
            }
            // A null strength means 50, and values clamp to 20..95 before becoming a fraction.
            // E.g. null gives 0.5, an alpha factor of 0.5 and a width of 0.5*3+2 = 3.5dp; a
            // strength of 10 gives 0.2, with alpha raised to the 0.4 floor and a width of 2.6dp.
            val strength = (edge.strength ?: 50).coerceIn(20, 95) / 100f
            val alpha = strength.coerceIn(0.4f, 0.9f) * edgeVis * edgeReveal
            val strokeWidth = (strength * 3f + 2f).dp.toPx()

            val dx = to.x - from.x
            val dy = to.y - from.y
            // The 1px floor keeps the unit vector finite when two nodes share a position.
            val dist = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
            val ux = dx / dist
            val uy = dy / dist
            // Keep edge ends outside the node circles
            val fromInset = (if (edge.fromMemberId == centerNodeId) centerRadius else nodeRadius) + edgeGap
            val toInset = (if (edge.toMemberId == centerNodeId) centerRadius else nodeRadius) + edgeGap
            // Start and end are pulled inward along the unit direction by the node radius plus the
            // gap.
            val start = Offset(from.x + ux * fromInset, from.y + fromInset * uy)
            val end = Offset(to.x - ux * toInset, to.y - uy * toInset)

            val midX = (start.x + end.x) / 2
            val midY = (start.y + end.y) / 2
            val segX = end.x - start.x
            val segY = end.y - start.y
            // Alternate the bend direction per edge
            val bend = if (index % 2 == 0) 1f else -1f
            // (-segY, segX) is the segment turned 90 degrees, so the control point sits a quarter
            // of the segment length beside the midpoint, on the side chosen by bend. E.g. a
            // horizontal 200px segment puts it 50px off the middle.
            val ctrlX = midX + -segY * 0.25f * bend
            val ctrlY = midY + segX * 0.25f * bend

            val path = Path().apply {
                moveTo(start.x, start.y)
                quadraticBezierTo(ctrlX, ctrlY, end.x, end.y)
            }
            // KE edges are dashed 10px on and 8px off; both passes below share the effect so their
            // dashes line up.
            val effect = if (edge.relationType == "KE") PathEffect.dashPathEffect(floatArrayOf(10f, 8f)) else null

            // A wider pass at 15% of the edge alpha lies under the main stroke to give a soft ink
            // bleed.
            drawPath(
                path = path,
                color = edgeColor.copy(alpha = alpha * 0.15f),
                style = Stroke(width = strokeWidth * 1.5f, cap = StrokeCap.Round, pathEffect = effect)
            )
            drawPath(
                path = path,
                color = edgeColor.copy(alpha = alpha),
                style = Stroke(width = strokeWidth, cap = StrokeCap.Round, pathEffect = effect)
            )
            // The start dot is larger and denser than the end dot, so the two ends of an edge look
            // different.
            drawCircle(color = edgeColor.copy(alpha = alpha * 0.5f), radius = strokeWidth * 0.7f, center = start)
            drawCircle(color = edgeColor.copy(alpha = alpha * 0.3f), radius = strokeWidth * 0.5f, center = end)

            // The midpoint glow is drawn only for edges that are more than half faded in.
            if (edgeVis > 0.5f) {
                // Point on the curve at t = 0.5
                val curveMidX = start.x * 0.25f + ctrlX * 0.5f + end.x * 0.25f
                val curveMidY = start.y * 0.25f + ctrlY * 0.5f + end.y * 0.25f
                drawCircle(
                    color = edgeColor.copy(alpha = edgeVis * 0.08f),
                    radius = 12.dp.toPx(),
                    center = Offset(curveMidX, curveMidY)
                )
            }
        }

        // Nodes are drawn after all edges so they paint on top of them.
        nodes.forEachIndexed { index, node ->
            val position = nodePositions[node.memberId] ?: return@forEachIndexed
            // Staggered fade: node i starts at reveal i/(nodeCount+2) and is fully shown
            // 1/(nodeCount+2) later. E.g. with nodeCount 4, node 2 fades in between reveal 0.33
            // and 0.5.
            val nodeReveal = (reveal.value * (nodeCount + 2) - index).coerceIn(0f, 1f)
            if (nodeReveal < 0.01f) return@forEachIndexed

            // The element name is uppercased with Locale.ROOT before lookup, so the match ignores
            // case without locale-specific rules; a null or unmapped element uses
            // defaultNodeColor.
            val nodeColor = node.dayMasterElement?.uppercase(Locale.ROOT)?.let { elementColorMap[it] }
                ?: defaultNodeColor
            // The first list entry is treated as the center node for its larger size and the
            // pulse.
            val isCenter = index == 0
            val selection = nodeSelectionAnimations[node.memberId]?.value ?: 0f
            // The radius grows from 70% to 100% of its full size as the node reveals.
            val radius = (if (isCenter) 38.dp else 32.dp).toPx() * (nodeReveal * 0.3f + 0.7f)

            if (selection > 0.01f) {
                // At selection 1 the glow spreads to 1.8 times the radius.
                val glowRadius = radius * (0.8f * selection + 1f)
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            nodeColor.copy(alpha = selection * 0.3f),
                            nodeColor.copy(alpha = selection * 0.08f),
                            Color.Transparent
                        ),
                        center = position,
                        radius = glowRadius
                    ),
                    radius = glowRadius,
                    center = position
                )
            }

            // The center pulse shows only while nothing is selected; its alpha follows
            // pulseAlphaState, scaled by nodeReveal.
            if (isCenter && selectedNodeId == null) {
                val pulseRadius = radius * 1.6f
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            nodeColor.copy(alpha = pulseAlphaState.value * nodeReveal),
                            Color.Transparent
                        ),
                        center = position,
                        radius = pulseRadius
                    ),
                    radius = pulseRadius,
                    center = position
                )
            }

            // The halo reaches 1.4 times the node radius.
            val haloRadius = radius * 1.4f
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        nodeColor.copy(alpha = nodeReveal * 0.18f),
                        nodeColor.copy(alpha = nodeReveal * 0.05f),
                        Color.Transparent
                    ),
                    center = position,
                    radius = haloRadius
                ),
                radius = haloRadius,
                center = position
            )
            // The fill alpha rises from 0.15 to 0.25 as selection goes to 1.
            drawCircle(
                color = nodeColor.copy(alpha = (0.1f * selection + 0.15f) * nodeReveal),
                radius = radius,
                center = position
            )
            // The outline width goes from 2.5dp to 4dp with selection.
            drawCircle(
                color = nodeColor.copy(alpha = nodeReveal),
                radius = radius,
                center = position,
                style = Stroke(width = (selection * 1.5f + 2.5f).dp.toPx())
            )
        }
    }
}

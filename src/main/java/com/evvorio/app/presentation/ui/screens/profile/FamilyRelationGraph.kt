/*
 * Renders a family relation graph in Compose and the relation cards below it. Graph nodes are
 * merged with member records, and the self node is moved to the front so it becomes the centre.
 * The remaining nodes sit on a ring by relation category, spread out and clamped to the canvas,
 * and the result is remembered as a memberId-to-pixel map. One Canvas and two overlay Boxes read
 * that same map, so edge curves, edge labels and node texts line up. The selection is the caller's
 * selectedNodeId, or the centre node when that is null. It drives animated highlights and a
 * Crossfade-switched card list; the cards are grouped as 相生/相克/比和, and each chip expands a
 * RelationDetailPanel. A one-shot reveal value, started by the graph's on-screen position, scales
 * the alpha of everything drawn, and the label functions at the end turn code strings into the
 * Chinese text shown.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.data.FamilyBindGraph
import com.evvorio.app.data.FamilyMember
import com.evvorio.app.data.GraphEdge
import com.evvorio.app.data.GraphNode
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Selection is owned by the caller: it passes selectedNodeId and receives onNodeSelect. The graph
 * Box, the legend Row and the card section are emitted as siblings with no wrapping container, so
 * the caller's layout decides how they stack. Nothing at all is emitted when there are no nodes
 * and no members.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FamilyRelationGraph(
    graph: FamilyBindGraph,
    members: List<FamilyMember>,
    selectedNodeId: Long?,
    onNodeSelect: (Long) -> Unit
) {
    val colors = InkWashTheme.colors
    val spacing = InkWashTheme.dimensions
    // Null node or edge lists are treated as empty, so a graph with no edges still draws nodes but
    // shows no legend entries and no cards.
    val nodes = graph.nodes ?: emptyList()
    val edges = graph.edges ?: emptyList()

    // 合并关系兜底节点
    val nodeIds = nodes.map { it.memberId }.toSet()
    // Members that have no graph node get a fallback GraphNode carrying only name and day-master
    // fields, appended after the graph's own nodes. For example, nodes [1,2] and members [2,3]
    // give [1,2,3].
    val mergedNodes = nodes + members
        .filter { it.memberId !in nodeIds }
        .map { m ->
            GraphNode(
                memberId = m.memberId,
                name = m.name,
                dayMasterElement = m.dayMasterElement,
                dayMasterYinyang = m.dayMasterYinyang
            )
        }
    // This early return skips the legend and the cards as well as the graph.
    if (mergedNodes.isEmpty()) return

    // self节点排第一
    val selfMemberIds = members
        .filter { isSelfRelation(it.relation) }
        .map { it.memberId }
        .toSet()
    // A node counts as self if its own flag is set or its member's relation passes isSelfRelation.
    // A result of -1 (none found) or 0 (already first) leaves the order unchanged.
    val selfIndex = mergedNodes.indexOfFirst { it.self == true || it.memberId in selfMemberIds }
    // Moves the self node to the front and keeps the others' relative order. For example, [A,B,S]
    // with S at index 2 becomes [S,A,B], and index 0 is treated as the centre everywhere below.
    val displayNodes = if (selfIndex > 0) {
        listOf(mergedNodes[selfIndex]) + mergedNodes.filterIndexed { i, _ -> i != selfIndex }
    } else {
        mergedNodes
    }

    // 元素到颜色的映射
    val elementColorMap = remember(colors) {
        // The lookup key is dayMasterElement uppercased, so "fire", "Fire" and "火" all match. Any
        // other value, or null, falls back to defaultNodeColor.
        mapOf(
            "METAL" to colors.elementMetal,
            "JIN" to colors.elementMetal,
            "金" to colors.elementMetal,
            "GOLD" to colors.elementMetal,
            "WOOD" to colors.elementWood,
            "MU" to colors.elementWood,
            "木" to colors.elementWood,
            "WATER" to colors.elementWater,
            "SHUI" to colors.elementWater,
            "水" to colors.elementWater,
            "FIRE" to colors.elementFire,
            "HUO" to colors.elementFire,
            "火" to colors.elementFire,
            "EARTH" to colors.elementEarth,
            "TU" to colors.elementEarth,
            "土" to colors.elementEarth
        )
    }

    // 边颜色映射：根据五行相生相克
    val edgeShengColor = colors.success
    // These three colours are reused for edge strokes, edge labels, legend entries and card
    // groups. Relation type "SHENG" uses success, "KE" uses cinnabar, and every other value, null
    // included, uses bronzeMuted.
    val edgeKeColor = colors.cinnabar
    val edgeBiheColor = colors.bronzeMuted

    // 默认节点底色
    val defaultNodeColor = colors.paperWeathered

    // 中心节点（排第一的节点）id
    val centerId = displayNodes.firstOrNull()?.memberId
    // When the caller passes null, the centre node is treated as selected for highlights and
    // cards. The breathing pulse, however, checks the raw selectedNodeId instead.
    val effectiveSelected = selectedNodeId ?: centerId

    // === 选中动效 ===
    // 节点选中动画：选中 1f，未选 0f
    val nodeSelectionAnims = displayNodes.associate { node ->
        val target = if (effectiveSelected != null && node.memberId == effectiveSelected) 1f else 0f
        // Each node gets one 300ms animation toward 1 (selected) or 0, keyed by memberId.
        // associate keeps only the last entry for a repeated memberId.
        node.memberId to animateFloatAsState(
            targetValue = target,
            animationSpec = tween(300, easing = EaseOutCubic),
            label = "nodeSel${node.memberId}"
        )
    }

    // 边透明度动画：与选中节点关联高亮 1f，其余 0.28f
    val edgeVisibilityAnims = edges.associate { edge ->
        val associated = effectiveSelected != null &&
            (edge.fromMemberId == effectiveSelected || edge.toMemberId == effectiveSelected)
        // Keyed by the ordered (from, to) pair. Two edges with the same pair share one entry, with
        // the last one winning, while a reversed pair is a separate key.
        val key = edge.fromMemberId to edge.toMemberId
        key to animateFloatAsState(
            targetValue = if (associated) 1f else 0.28f,
            animationSpec = tween(300, easing = EaseOutCubic),
            label = "edgeVis${edge.fromMemberId}_${edge.toMemberId}"
        )
    }

    // ===== 入场动效：一次性入场动画 =====
    val density = LocalDensity.current
    val nodeCount = displayNodes.size
    // Screen height in pixels, used for the viewport tests in onGloballyPositioned.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // hasRevealed only ever goes from false to true, so the 900ms reveal plays once while this
    // state is remembered. isInViewport is recomputed on every placement.
    var hasRevealed by remember { mutableStateOf(false) }
    var isInViewport by remember { mutableStateOf(false) }

    // 入场生长动画：0→1
    val reveal by animateFloatAsState(
        targetValue = if (hasRevealed) 1f else 0f,
        animationSpec = tween(900, easing = EaseOutCubic),
        label = "graphReveal"
    )

    // 中心节点呼吸光圈（可见且未指定选中时循环，否则静止）
    val pulseAlphaState: State<Float> = if (isInViewport && selectedNodeId == null) {
        // The infinite transition is created only while the graph is on screen and the caller
        // passes no selection. Otherwise the alpha holds at 0.08, the lower bound of the pulse.
        // Either way the drawn alpha is multiplied by reveal.
        val infiniteTransition = rememberInfiniteTransition(label = "centerPulse")
        infiniteTransition.animateFloat(
            initialValue = 0.08f,
            targetValue = 0.20f,
            animationSpec = infiniteRepeatable(
                animation = tween(2000, easing = EaseInOutCubic),
                repeatMode = RepeatMode.Reverse
            ),
            label = "pulseAlpha"
        )
    } else {
        remember { mutableStateOf(0.08f) }
    }

    // 响应式尺寸：依节点数量扩大，并受可用宽度限制
    val baseCanvasSize = when {
        // Canvas size grows in steps with node count: up to 3 nodes gives 380dp, 4–5 gives 420dp,
        // 6–7 gives 460dp, and 8 or more gives 500dp. The result is then capped by the available
        // width.
        nodeCount <= 3 -> 380.dp
        nodeCount <= 5 -> 420.dp
        nodeCount <= 7 -> 460.dp
        else -> 500.dp
    }

    // BoxWithConstraints supplies maxWidth for the canvas size. The positioning callback reports
    // bounds in root coordinates, which are compared against the screen height.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(spacing.cardCornerRadius))
            .onGloballyPositioned { coords ->
                val bounds = coords.boundsInRoot()
                // The graph counts as visible while any vertical part of it overlaps the range
                // from 0 to screenHeightPx.
                isInViewport = bounds.bottom > 0f && bounds.top < screenHeightPx
                // 进入视口时（距离顶部 < 85% 屏幕）触发入场动画
                if (!hasRevealed && bounds.top < screenHeightPx * 0.85f) {
                    // The reveal fires once the top edge is above 85% of screen height. For
                    // example, on a 2000px screen it fires as soon as bounds.top drops below
                    // 1700px.
                    hasRevealed = true
                }
            }
    ) {
        val availableWidth = maxWidth
        // The canvas is a square whose side is the smaller of the tier size and the available
        // width. For example, 5 nodes in a 360dp-wide slot give 360dp instead of 420dp.
        val canvasSize = minOf(baseCanvasSize, availableWidth).value.dp
        val canvasSizePx = with(density) { canvasSize.toPx() }
        val centerPx = canvasSizePx / 2f
        // Ring radius is 36% of the side, or 40% with 8 or more nodes. For example, a 1000px
        // canvas gives a centre of 500px and a radius of 360px or 400px.
        val radius = canvasSizePx * if (nodeCount >= 8) 0.40f else 0.36f

        // 节点布局：node[0] 居中，其余按关系类别定角度环形分布，再做互斥与边界收敛
        val nodePositions = remember(displayNodes, members, canvasSizePx) {
            // 按成员关系归类
            fun relationCategory(memberId: Long): String {
                // The remember block recomputes only when displayNodes, members or canvasSizePx
                // change. In this lookup, a node with no member record gets relation "" and lands
                // in OTHER. Keys are trimmed, uppercased and stripped of underscores, so
                // "elder_brother" becomes ELDERBROTHER, which maps to BROTHER.
                val relation = members.find { it.memberId == memberId }?.relation ?: ""
                val key = relation.trim().uppercase().replace("_", "")
                return when (key) {
                    in listOf("FATHER", "DAD", "FUQIN", "FU", "BABA") -> "FATHER"
                    in listOf("MOTHER", "MOM", "MUQIN", "MU", "MAMA") -> "MOTHER"
                    in listOf("SPOUSE", "HUSBAND", "WIFE", "PEIOU", "PEIO", "ZHANGFU", "QIZI", "AIREN") -> "SPOUSE"
                    in listOf("SON", "ERZI", "ER") -> "SON"
                    in listOf("DAUGHTER", "NVER", "NV") -> "DAUGHTER"
                    in listOf("CHILD", "HAIZI", "CHILDREN") -> "CHILD"
                    in listOf("BROTHER", "ELDERBROTHER", "YOUNGERBROTHER", "XIONGDI", "GEGE", "DIDI") -> "BROTHER"
                    in listOf("SISTER", "ELDERSISTER", "YOUNGERSISTER", "JIEMEI", "JIEJIE", "MEIMEI") -> "SISTER"
                    in listOf("GRANDFATHER", "GRANDPA", "YEYE", "ZUFU") -> "GRANDFATHER"
                    in listOf("GRANDMOTHER", "GRANDMA", "NAINAI", "ZUMU") -> "GRANDMOTHER"
                    else -> "OTHER"
                }
            }

            // 与其它类别角度之间的最小环形夹角（无其它角度时为 360）
            fun angularDistToNearest(angles: List<Double>, angle: Double): Double =
                angles.filter { it != angle }.minOfOrNull { other ->
                    val diff = ((other - angle) % 360 + 360) % 360
                    // The difference is normalised into [0, 360) and folded to at most 180. For
                    // example, -90 and 220 give ((310 % 360) + 360) % 360 = 310, folded to 50.
                    // Angles equal to the given one, including itself, are filtered out, and the
                    // result is 360 when no other angle remains.
                    minOf(diff, 360.0 - diff)
                } ?: 360.0

            // Positions are keyed by memberId. Nodes and edges without an entry are skipped by
            // every drawing layer.
            val positions = mutableMapOf<Long, Offset>()
            if (displayNodes.isNotEmpty()) {
                // The first display node (self, if found) is fixed at the canvas centre and is
                // never moved by the spreading or clamping below.
                positions[displayNodes[0].memberId] = Offset(centerPx, centerPx)
                val others = displayNodes.drop(1)
                if (others.isNotEmpty()) {
                    // Angles are in degrees clockwise from the top, because 90 is subtracted
                    // before cos/sin in a y-down canvas. 0 is at the top, 90 on the right, 180 at
                    // the bottom and -90 on the left. For example, FATHER at -50 becomes -140°,
                    // which is cos≈-0.77, sin≈-0.64, or upper left.
                    val categoryAngles = mapOf(
                        "FATHER" to -50.0,
                        "MOTHER" to 50.0,
                        "SPOUSE" to 180.0,
                        "SON" to 220.0,
                        "DAUGHTER" to 140.0,
                        "CHILD" to 200.0,
                        "BROTHER" to -90.0,
                        "SISTER" to 90.0,
                        "GRANDFATHER" to -30.0,
                        "GRANDMOTHER" to 30.0,
                        "OTHER" to 245.0
                    )
                    // The minimum step is the arc angle of 78dp at the ring radius, with a floor
                    // of 25°. For example, 78dp is about 205px at density 2.625, and with a radius
                    // of 360px that is 0.569 rad, or about 32.6°.
                    val minStepDeg = maxOf(
                        Math.toDegrees((with(density) { 78.dp.toPx() } / radius).toDouble()),
                        25.0
                    )
                    // groupBy keeps categories in order of first appearance and nodes within a
                    // group in display order, and that order sets the angular offsets.
                    val groups = others.groupBy { relationCategory(it.memberId) }
                    // Only categories actually present take part, so a group's spread is limited
                    // by occupied neighbours rather than by every category in the table.
                    val usedAngles = groups.keys.mapNotNull { categoryAngles[it] }
                    var fallbackIndex = 0
                    for ((category, group) in groups) {
                        val baseAngle = categoryAngles[category]
                        if (baseAngle != null) {
                            // 同类别多人时围绕基准角度对称展开，不越过相邻类别
                            val maxSpread = angularDistToNearest(usedAngles, baseAngle) * 0.8
                            // For a group of n>1, step = min(minStepDeg, 0.8 × nearest used angle
                            // gap ÷ (n−1)). For example, two SONs (220) with CHILD (200) present
                            // give gap 20, maxSpread 16, and step min(32.6, 16) = 16°.
                            val step = if (group.size > 1) {
                                minOf(minStepDeg, maxSpread / (group.size - 1))
                            } else {
                                minStepDeg
                            }
                            // Offsets are centred on the base angle: n=3 gives −1, 0, +1 steps and
                            // n=2 gives −0.5, +0.5. A lone node sits exactly on its base angle.
                            group.forEachIndexed { i, node ->
                                val spread = if (group.size > 1) (i - (group.size - 1) / 2.0) * step else 0.0
                                // The −90° converts clockwise-from-top degrees into the standard
                                // canvas angle used by cos/sin.
                                val rad = Math.toRadians(baseAngle + spread - 90.0)
                                positions[node.memberId] = Offset(
                                    (radius * cos(rad)).toFloat() + centerPx,
                                    (radius * sin(rad)).toFloat() + centerPx
                                )
                            }
                        } else {
                            for (node in group) {
                                val rad = Math.toRadians(fallbackIndex * 30.0 + 270.0 - 90.0)
                                positions[node.memberId] = Offset(
                                    (radius * cos(rad)).toFloat() + centerPx,
                                    (radius * sin(rad)).toFloat() + centerPx
                                )
                                fallbackIndex++
                            }
                        }
                    }

                    // 外围节点两两互斥，避免重叠
                    val centerMemberId = displayNodes[0].memberId
                    // Peripheral nodes closer than 72dp are pushed apart along the line joining
                    // them, each by half the shortfall, so one push leaves that pair exactly 72dp
                    // apart. For example, at 100px apart with a 189px minimum, each moves 44.5px.
                    val minDistPx = with(density) { 72.dp.toPx() }
                    // The centre node is left out, so it is never moved by the spreading.
                    val peripheralIds = positions.keys.filter { it != centerMemberId }.toList()
                    // Eight full passes over all pairs, because pushing one pair can bring another
                    // pair too close.
                    repeat(8) {
                        for (i in peripheralIds.indices) {
                            for (j in i + 1 until peripheralIds.size) {
                                val a = positions[peripheralIds[i]] ?: continue
                                val b = positions[peripheralIds[j]] ?: continue
                                val dx = b.x - a.x
                                val dy = b.y - a.y
                                val dist = sqrt(dx * dx + dy * dy)
                                // Pairs closer than 0.1px are left in place, since their direction
                                // vector would be undefined.
                                if (dist < minDistPx && dist > 0.1f) {
                                    val push = (minDistPx - dist) / 2f
                                    val pushX = dx / dist * push
                                    val pushY = dy / dist * push
                                    positions[peripheralIds[i]] = Offset(a.x - pushX, a.y - pushY)
                                    positions[peripheralIds[j]] = Offset(b.x + pushX, b.y + pushY)
                                }
                            }
                        }
                    }

                    // 收敛到画布边距内
                    val marginPx = with(density) { 36.dp.toPx() }
                    // Clamping runs last, so every peripheral centre ends at least 36dp from each
                    // canvas edge. That keeps a 64dp node box, which is 32dp from centre to edge,
                    // inside the canvas.
                    for (id in peripheralIds) {
                        val p = positions[id] ?: continue
                        positions[id] = Offset(
                            p.x.coerceIn(marginPx, canvasSizePx - marginPx),
                            p.y.coerceIn(marginPx, canvasSizePx - marginPx)
                        )
                    }
                }
            }
            positions
        }

        // Three layers are stacked here: the Canvas, the edge-label Box and the node-text Box.
        // Each is canvasSize square and centred, so nodePositions pixel offsets mean the same
        // point in all three.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(canvasSize),
            contentAlignment = Alignment.Center
        ) {
            // 画布：呼吸光圈、关系曲线与节点底圆
            Canvas(modifier = Modifier.size(canvasSize)) {
                // The halo is centred on the canvas centre, where node 0 sits. Its radius is 50dp:
                // the 38dp centre node plus 12dp.
                val graphCenter = Offset(centerPx, centerPx)
                drawCircle(
                    color = colors.cinnabar.copy(alpha = pulseAlphaState.value * reveal),
                    radius = 38.dp.toPx() + 12.dp.toPx(),
                    center = graphCenter
                )

                // Edges whose endpoints have no position, such as ids that match no node, are
                // skipped.
                edges.forEachIndexed { index, edge ->
                    val from = nodePositions[edge.fromMemberId] ?: return@forEachIndexed
                    val to = nodePositions[edge.toMemberId] ?: return@forEachIndexed
                    val vis = edgeVisibilityAnims[edge.fromMemberId to edge.toMemberId]?.value ?: 0f
                    val edgeColor = when (edge.relationType) {
                        "SHENG" -> edgeShengColor
                        "KE" -> edgeKeColor
                        else -> edgeBiheColor
                    }
                    val dx = to.x - from.x
                    val dy = to.y - from.y
                    // The distance is floored at 1px so that coincident endpoints do not divide by
                    // zero.
                    val dist = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
                    val gapPx = 10.dp.toPx()
                    // Each end is pulled back from its node centre by the node radius (38dp for
                    // the centre, 32dp otherwise) plus a 10dp gap, so the curve starts clear of
                    // the circle.
                    val fromR = (if (edge.fromMemberId == centerId) 38.dp else 32.dp).toPx() + gapPx
                    val toR = (if (edge.toMemberId == centerId) 38.dp else 32.dp).toPx() + gapPx
                    val start = Offset(from.x + dx / dist * fromR, from.y + dy / dist * fromR)
                    val end = Offset(to.x - dx / dist * toR, to.y - dy / dist * toR)
                    // 相邻边向两侧交替弯曲
                    val sign = if (index % 2 == 0) 1f else -1f
                    // The control point is the chord midpoint shifted by a quarter of the
                    // perpendicular vector (−dy, dx), with sign alternating by edge index so that
                    // neighbouring edges bow opposite ways. For example, start (0,0) and end
                    // (100,0) with sign 1 give a control point of (50,25).
                    val controlX = (start.x + end.x) / 2f - (end.y - start.y) * 0.25f * sign
                    val controlY = (start.y + end.y) / 2f + (end.x - start.x) * 0.25f * sign
                    // KE edges are drawn dashed with 6dp/4dp segments, matching the dashed KE
                    // entry in the legend.
                    drawPath(
                        path = Path().apply {
                            moveTo(start.x, start.y)
                            quadraticBezierTo(controlX, controlY, end.x, end.y)
                        },
                        color = edgeColor.copy(alpha = vis * reveal),
                        style = Stroke(
                            width = 1.5.dp.toPx(),
                            pathEffect = if (edge.relationType == "KE")
                                PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f)
                            else null
                        )
                    )
                }

                displayNodes.forEach { node ->
                    val pos = nodePositions[node.memberId] ?: return@forEach
                    // Uses the same uppercase lookup as the text layer, so the circle and the
                    // sub-label colour always agree.
                    val nodeColor = elementColorMap[node.dayMasterElement?.uppercase()] ?: defaultNodeColor
                    val selAnim = nodeSelectionAnims[node.memberId]?.value ?: 0f
                    // A selected node grows by 8%. For example, a peripheral 32dp radius becomes
                    // 34.56dp.
                    val nodeRadius = (if (node.memberId == centerId) 38.dp else 32.dp).toPx() * (1f + 0.08f * selAnim)
                    // The fill alpha rises from 0.18 to 0.30 with selection, times reveal. The
                    // outline is drawn at full reveal alpha, and its stroke widens from 1dp to
                    // 2dp.
                    drawCircle(
                        color = nodeColor.copy(alpha = (0.18f + 0.12f * selAnim) * reveal),
                        radius = nodeRadius,
                        center = pos
                    )
                    drawCircle(
                        color = nodeColor.copy(alpha = reveal),
                        radius = nodeRadius,
                        center = pos,
                        style = Stroke(width = (1f + selAnim).dp.toPx())
                    )
                }
            }

            // 边标签（生克关系细类，标在曲线中点）
            Box(
                modifier = Modifier
                    .size(canvasSize)
                    .align(Alignment.Center)
            ) {
                val labelGap = 10.dp
                // Labels appear only for edges whose visibility animation is at least 0.5, so a
                // label appears or vanishes midway through the 300ms fade. Edges without a
                // detailType never get a label.
                edges.forEachIndexed { index, edge ->
                    val vis = edgeVisibilityAnims[edge.fromMemberId to edge.toMemberId]?.value ?: 0f

                    // 仅高亮边显示短标签
                    if (vis < 0.5f) return@forEachIndexed

                    // Only the first three characters of the mapped label are used. For example,
                    // "WATER_FIRE" becomes "水克火".
                    val labelText = edge.detailType?.let { getDetailTypeLabel(it).take(3) } ?: return@forEachIndexed
                    val fromOffset = nodePositions[edge.fromMemberId] ?: return@forEachIndexed
                    val toOffset = nodePositions[edge.toMemberId] ?: return@forEachIndexed

                    val labelColor = when (edge.relationType) {
                        "SHENG" -> edgeShengColor
                        "KE" -> edgeKeColor
                        else -> edgeBiheColor
                    }

                    // This repeats the Canvas endpoint and control-point arithmetic using explicit
                    // density conversion, because this code runs outside DrawScope. Both copies
                    // must change together, or labels will drift off their curves.
                    val dx = toOffset.x - fromOffset.x
                    val dy = toOffset.y - fromOffset.y
                    val dist = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
                    val ux = dx / dist
                    val uy = dy / dist
                    val gapPx = with(density) { labelGap.toPx() }
                    val fromR = with(density) { (if (edge.fromMemberId == centerId) 38 else 32).dp.toPx() } + gapPx
                    val toR = with(density) { (if (edge.toMemberId == centerId) 38 else 32).dp.toPx() } + gapPx
                    val start = Offset(fromOffset.x + ux * fromR, fromOffset.y + fromR * uy)
                    val end = Offset(toOffset.x - ux * toR, toOffset.y - uy * toR)
                    val midX = (start.x + end.x) / 2f
                    val midY = (start.y + end.y) / 2f
                    val ex = end.x - start.x
                    val ey = end.y - start.y
                    val sign = if (index % 2 == 0) 1f else -1f
                    val controlX = midX + -ey * 0.25f * sign
                    val controlY = midY + ex * 0.25f * sign
                    // 二次贝塞尔曲线 t=0.5 处
                    val labelX = start.x * 0.25f + controlX * 0.5f + end.x * 0.25f
                    val labelY = start.y * 0.25f + controlY * 0.5f + end.y * 0.25f

                    // The pixel point is converted to dp through density.density. The offset
                    // places the label's top-left corner, not its centre, at the curve midpoint.
                    Text(
                        text = labelText,
                        color = labelColor,
                        modifier = Modifier
                            .offset(
                                x = (labelX / density.density).dp,
                                y = (labelY / density.density).dp
                            )
                            .graphicsLayer { alpha = vis * reveal }
                            .clip(RoundedCornerShape(4.dp))
                            .background(labelColor.copy(alpha = 0.12f))
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            // 节点文字层：关系称谓 + 阴阳五行
            Box(
                modifier = Modifier
                    .size(canvasSize)
                    .align(Alignment.Center)
            ) {
                // Node boxes are composed in display order, and that order also drives the
                // staggered fade-in below.
                displayNodes.forEachIndexed { index, node ->
                    val offset = nodePositions[node.memberId] ?: return@forEachIndexed

                    // 中心节点判定
                    val isCenterNode = index == 0

                    // self 节点识别
                    val isSelfRel = node.self == true || node.memberId in selfMemberIds

                    // 元素颜色
                    val elementKey = node.dayMasterElement?.uppercase()
                    // An unknown or null element falls back to defaultNodeColor, as on the Canvas.
                    val elementColor = elementColorMap[elementKey] ?: defaultNodeColor

                    val memberForNode = members.find { it.memberId == node.memberId }
                    val relationLabel = memberForNode?.relation?.let { getRelationLabel(it) }
                    // An empty yin-yang label is dropped, so a null or empty value leaves only the
                    // element text.
                    val yinYangLabel = node.dayMasterYinyang?.let { getYinYangLabel(it) }?.takeIf { it.isNotEmpty() }
                    val elementLabel = node.dayMasterElement?.let { getElementLabel(it) }
                    // The sub-label is yin-yang followed by element. For example, "YANG" and
                    // "FIRE" give "阳火", and null for both gives "", which hides the second line.
                    val subLabel = listOfNotNull(yinYangLabel, elementLabel).joinToString("")

                    // 中心节点 76dp，外围 64dp
                    val nodeSizeDp = if (isCenterNode) 76.dp else 64.dp
                    // The label is chosen in this order: "我" for self, then the member's relation
                    // label, then the first two characters of the node name, then an empty string.
                    val label = if (isSelfRel) "我" else relationLabel ?: (node.name ?: "").take(2)

                    // Pixel centres are converted to dp and shifted by half the box size, so the
                    // 76dp or 64dp box is centred on its node position.
                    val nodeX = (offset.x / density.density).dp - nodeSizeDp / 2
                    val nodeY = (offset.y / density.density).dp - nodeSizeDp / 2

                    // Alpha is clamp(reveal·n − index), so node i becomes fully visible at reveal
                    // ≥ (i+1)/n. For example, with 4 nodes at reveal 0.5 the values are 2, 1, 0
                    // and −1, so only nodes 0 and 1 show.
                    Box(
                        modifier = Modifier
                            .offset(nodeX, nodeY)
                            .size(nodeSizeDp)
                            .graphicsLayer {
                                // 按节点顺序依次浮现
                                alpha = (reveal * nodeCount - index).coerceIn(0f, 1f)
                            }
                            .clickable {
                                // The callback fires only when the node differs from the caller's
                                // selectedNodeId. Tapping the centre node while no selection is
                                // passed still calls onNodeSelect.
                                if (selectedNodeId != node.memberId) onNodeSelect(node.memberId)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = label,
                                color = colors.paperNew,
                                fontSize = if (isCenterNode) 16.sp else 13.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = inkKaiFamily,
                                textAlign = TextAlign.Center,
                                maxLines = 1
                            )
                            // The second line is omitted when both yin-yang and element produce
                            // nothing.
                            if (subLabel.isNotEmpty()) {
                                Text(
                                    text = subLabel,
                                    color = elementColor,
                                    fontSize = if (isCenterNode) 12.sp else 11.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = inkKaiFamily,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // === 图例 ===
    val hasSheng = edges.any { it.relationType == "SHENG" }
    // The legend flags use the same three-way split as the edge colours, so a null or unrecognised
    // relationType counts as 比和.
    val hasKe = edges.any { it.relationType == "KE" }
    val hasBihe = edges.any { it.relationType != "SHENG" && it.relationType != "KE" }

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Entries always appear in the order 相生, 相克, 比和, and only the 相克 entry is drawn dashed.
        val legendItems = buildList {
            if (hasSheng) add(Triple(edgeShengColor, "相生", false))
            if (hasKe) add(Triple(edgeKeColor, "相克", true))
            if (hasBihe) add(Triple(edgeBiheColor, "比和", false))
        }
        // A 16dp spacer goes between entries, never before the first one.
        legendItems.forEachIndexed { idx, (color, label, dashed) ->
            if (idx > 0) Spacer(modifier = Modifier.width(16.dp))
            LegendItem(colors, color, label, dashed)
        }
    }

    // === 关系卡片（按生克比和分组，随选中节点切换）===
    if (edges.isNotEmpty()) {
        // The card section is emitted only when at least one edge exists.
        Spacer(modifier = Modifier.height(16.dp))
        // The Crossfade is keyed on effectiveSelected, so switching nodes fades the old card list
        // out and the new one in over 250ms. Each target gets its own composition and state.
        Crossfade(
            targetState = effectiveSelected,
            animationSpec = tween(250),
            label = "relationCards"
        ) { targetNodeId ->
            val nodeEdges = edges.filter {
                it.fromMemberId == targetNodeId || it.toMemberId == targetNodeId
            }
            // The selected node has no edges, so a hint row is shown instead of groups.
            if (nodeEdges.isEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .height(14.dp)
                            .clip(RoundedCornerShape(1.5.dp))
                            .background(colors.bronzeMuted.copy(alpha = 0.5f))
                    )
                    Text(
                        "暂无该成员的关系数据",
                        color = colors.paperWeathered,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // Returns from the Crossfade lambda only, ending this target's content after the
                // hint.
                return@Crossfade
            }

            // These three filters partition nodeEdges completely: every edge lands in exactly one
            // group.
            val shengEdges = nodeEdges.filter { it.relationType == "SHENG" }
            val keEdges = nodeEdges.filter { it.relationType == "KE" }
            val biheEdges = nodeEdges.filter { it.relationType != "SHENG" && it.relationType != "KE" }

            // 展开详情的关系对全局序号（跨分组连续编号）
            var expandedEdgeIndex by remember(targetNodeId) { mutableStateOf<Int?>(null) }

            // expandedEdgeIndex is reset whenever targetNodeId changes, through its remember key.
            // Its index is global across groups: 相生 uses 0..s−1, 相克 uses s..s+k−1 and 比和 follows,
            // so at most one chip in the whole list is expanded.
            @Composable
            fun RelationGroup(title: String, groupEdges: List<GraphEdge>, tierColor: Color, startIndex: Int) {
                // An empty group emits nothing, neither header nor spacer content.
                if (groupEdges.isEmpty()) return

                Row(
                    modifier = Modifier.padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .width(3.dp)
                            .height(14.dp)
                            .clip(RoundedCornerShape(1.5.dp))
                            .background(tierColor)
                    )
                    Text(
                        title,
                        color = colors.paperNew,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(tierColor.copy(alpha = 0.12f))
                            .padding(horizontal = 6.dp, vertical = 1.dp)
                    ) {
                        // The header badge shows the group's edge count, for example "3对".
                        Text(
                            "${groupEdges.size}对",
                            color = tierColor,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // globalIdx offsets the local index by startIndex, so the same numbering is
                    // used for toggling and for finding the expanded edge.
                    groupEdges.forEachIndexed { i, edge ->
                        val globalIdx = startIndex + i
                        val isSelected = expandedEdgeIndex == globalIdx
                        // Names are looked up in members first, then in display nodes, with "?"
                        // when neither has the id or the name is null.
                        val fromName = members.find { it.memberId == edge.fromMemberId }?.name
                            ?: displayNodes.find { it.memberId == edge.fromMemberId }?.name
                            ?: "?"
                        val toName = members.find { it.memberId == edge.toMemberId }?.name
                            ?: displayNodes.find { it.memberId == edge.toMemberId }?.name
                            ?: "?"
                        // The chip detail is capped at four characters, one more than the graph
                        // label.
                        val detailLabel = edge.detailType?.let { getDetailTypeLabel(it).take(4) }
                        val chipShape = RoundedCornerShape(2.dp)
                        // Tapping the expanded chip collapses it, and tapping any other chip moves
                        // expansion there, collapsing the previous one in any group.
                        Row(
                            modifier = Modifier
                                .clip(chipShape)
                                .border(1.dp, tierColor.copy(alpha = if (isSelected) 0.6f else 0.25f), chipShape)
                                .background(if (isSelected) tierColor.copy(alpha = 0.1f) else Color.Transparent)
                                .clickable { expandedEdgeIndex = if (isSelected) null else globalIdx }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "$fromName↔$toName",
                                color = if (isSelected) colors.paperNew else colors.paperAged,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall
                            )
                            if (detailLabel != null) {
                                Spacer(modifier = Modifier.width(4.dp))
                                Text(
                                    detailLabel,
                                    color = tierColor,
                                    fontWeight = FontWeight.Medium,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                }

                // 当前分组内被展开的关系对
                val selectedInGroup = expandedEdgeIndex?.let { idx ->
                    val localIdx = idx - startIndex
                    // Converts the global index back to this group. For example, with 2 sheng and
                    // 3 ke edges, index 3 is local 1 in the 相克 group and is out of range, giving
                    // null, in the 相生 group.
                    if (localIdx >= 0 && localIdx < groupEdges.size) groupEdges[localIdx] else null
                }
                AnimatedVisibility(
                    visible = selectedInGroup != null,
                    enter = expandVertically(animationSpec = tween(200)),
                    exit = shrinkVertically(animationSpec = tween(150))
                ) {
                    // The null check is needed because visible is not smart-cast into the content
                    // lambda, and the lambda still runs during the exit animation.
                    if (selectedInGroup != null) {
                        RelationDetailPanel(selectedInGroup)
                    }
                }
            }

            // Spacers go only between non-empty groups. For example, with no 相生 edges, the first
            // spacer is skipped and 相克 starts at index 0.
            Column {
                RelationGroup("相生", shengEdges, edgeShengColor, 0)
                if (shengEdges.isNotEmpty() && (keEdges.isNotEmpty() || biheEdges.isNotEmpty())) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
                RelationGroup("相克", keEdges, edgeKeColor, shengEdges.size)
                if (keEdges.isNotEmpty() && biheEdges.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                }
                RelationGroup("比和", biheEdges, edgeBiheColor, shengEdges.size + keEdges.size)
            }
        }
    }
}

// 判断关系词是否指向自身：中文词原样比较，其余按大写去下划线后比较
private fun isSelfRelation(relation: String?): Boolean {
    // Null or empty returns false. The three Chinese words are compared after trimming only. Other
    // input is uppercased with Locale.ROOT and stripped of underscores, so "my_self" becomes
    // MYSELF, which is true.
    if (relation.isNullOrEmpty()) return false
    val trimmed = relation.trim()
    return when (trimmed) {
        "本人", "我", "自己" -> true
        else -> listOf("SELF", "WO", "MYSELF", "ME")
            .contains(trimmed.uppercase(Locale.ROOT).replace("_", ""))
    }
}

// 两个布尔开关状态的读写
private fun readFlag(s: MutableState<Boolean>): Boolean = s.value

private fun writeFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readFlagAlt(s: MutableState<Boolean>): Boolean = s.value

private fun writeFlagAlt(s: MutableState<Boolean>, v: Boolean) { s.value = v }
/**
 * Draws one legend entry: a 16dp-wide line swatch in the edge colour, followed by the label text.
 */
@Composable
private fun LegendItem(
    colors: InkWashColors,
    color: Color,
    label: String,
    dashed: Boolean = false
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 图例色块：横线，圆头，线宽 2px；虚线时画成两段
        Canvas(
            modifier = Modifier
                .width(16.dp)
                .height(2.dp)
        ) {
            // A dashed swatch is drawn as two 2px segments: one from 0 to 35% of the width and one
            // from 60% to 100%.
            if (dashed) {
                val seg = size.width * 0.35f
                drawLine(
                    color = color,
                    start = Offset(0f, 1f),
                    end = Offset(seg, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
                drawLine(
                    color = color,
                    start = Offset(size.width * 0.6f, 1f),
                    end = Offset(size.width, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
            } else {
                drawLine(
                    color = color,
                    start = Offset(0f, 1f),
                    end = Offset(size.width, 1f),
                    strokeWidth = 2f,
                    cap = StrokeCap.Round
                )
            }
        }
        // A 4dp gap separates the swatch from its label.
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperWeathered
        )
    }
}

// 关系详情面板
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RelationDetailPanel(edge: GraphEdge) {
    // Each section below appears only when its value is non-null, so an edge without
    // mutualAnalysis and without special relations shows an empty bordered panel.
    val colors = InkWashTheme.colors
    val ma = edge.mutualAnalysis
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(2.dp))
            .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(2.dp)).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The forward effect is marked with a success-coloured → and the backward effect with a
        // cinnabar ←.
        ma?.forwardEffect?.let { effect ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("→", style = MaterialTheme.typography.bodySmall, color = colors.success, fontWeight = FontWeight.Bold)
                Text(effect, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        ma?.backwardEffect?.let { effect ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text("←", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar, fontWeight = FontWeight.Bold)
                Text(effect, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        // The advice row gets its own cinnabarWash background to set it apart from the effect
        // lines.
        ma?.advice?.let { advice ->
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(2.dp)).background(colors.cinnabarWash).padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top
            ) {
                Text("※", style = MaterialTheme.typography.bodySmall, color = colors.cinnabar, fontWeight = FontWeight.Bold)
                Text(advice, style = MaterialTheme.typography.bodySmall, color = colors.paperAged, modifier = Modifier.weight(1f))
            }
        }
        // An empty special-relations list is treated the same as null, and each entry becomes a
        // bronze tag mapped through getSpecialRelationLabel.
        edge.specialRelations?.takeIf { it.isNotEmpty() }?.let { specials ->
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                specials.forEach { special ->
                    Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(colors.bronze.copy(alpha = 0.1f)).padding(horizontal = 6.dp, vertical = 2.dp)) {
                        Text(getSpecialRelationLabel(special), style = MaterialTheme.typography.labelSmall, color = colors.bronze, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}

// Maps detail, relation, yin-yang, element and special-relation codes to their display labels.
fun getDetailTypeLabel(detail: String): String {
    // Input is uppercased and stripped of underscores, and several spellings map to each label.
    // For example, "water_fire" becomes WATERFIRE, which gives 水克火. An unmatched input ending in
    // 比和 collapses to 比和, and any other unmatched input is returned unchanged.
    return when (detail.uppercase().replace("_", "")) {
        "SAME", "BIHE", "MUTUAL" -> "比和"
        "KE" -> "相克"
        "SHENG" -> "相生"
        "WOODEARTH", "MUKETU", "WOODCONTROLSEARTH" -> "木克土"
        "EARTHMETAL", "TUSHENGJIN", "EARTHGENERATESMETAL" -> "土生金"
        "EARTHWATER", "TUKESHUI", "EARTHCONTROLSWATER" -> "土克水"
        "FIREEARTH", "HUOSHENGTU", "FIREGENERATESEARTH" -> "火生土"
        "FIREMETAL", "HUOKEJIN", "FIRECONTROLSMETAL" -> "火克金"
        "WATERFIRE", "SHUIKEHUO", "WATERCONTROLSFIRE" -> "水克火"
        "WATERWOOD", "WATERGENERATESWOOD", "SHUISHENGMU" -> "水生木"
        "METALWOOD", "JINKEMU", "METALCONTROLSWOOD" -> "金克木"
        "METALWATER", "JINSHENGSHUI", "METALGENERATESWATER" -> "金生水"
        "WOODFIRE", "MUSHENGHUO", "WOODGENERATESFIRE" -> "木生火"
        else -> if (detail.endsWith("比和")) "比和" else detail
    }
}

/**
 * 关系代码 → 中文
 */
fun getRelationLabel(relation: String): String {
    // 如果已经是中文，直接返回
    if (relation.isEmpty()) return ""
    if (relation.first() > '\u4e00') return relation
    
    // 去除首尾空白，转大写并去除下划线
    val key = relation.trim().uppercase().replace("_", "")
    // Lookup uses the trimmed, uppercased, underscore-free key. For example, "elder_sister"
    // becomes ELDERSISTER, which gives 姐妹. HUSBAND, WIFE, SPOUSE and AIREN all give 配偶, and
    // unmatched input is returned in its original, untrimmed form.
    return when (key) {
        "SELF", "ME", "WO", "MYSELF" -> "本人"
        "FATHER", "DAD", "FU", "BABA", "FUQIN" -> "父亲"
        "MOTHER", "MOM", "MU", "MAMA", "MUQIN" -> "母亲"
        "HUSBAND", "ZHANGFU" -> "配偶"
        "WIFE", "QIZI" -> "配偶"
        "CHILD", "CHILDREN", "HAIZI" -> "子女"
        "GRANDPA", "YEYE", "ZUFU" -> "祖父"
        "GRANDMA", "NAINAI", "ZUMU" -> "祖母"
        "SISTER", "JIEMEI", "MEIMEI", "JIEJIE" -> "姐妹"
        "BROTHER", "GEGE", "DIDI", "XIONGDI" -> "兄弟"
        "FRIEND", "PENGYOU" -> "友人"
        "OTHER", "OTHERS", "QITA" -> "其他"
        "GRANDFATHER" -> "祖父"
        "GRANDMOTHER" -> "祖母"
        "UNCLE", "SHUSHU", "BOBO", "JIUJIU" -> "叔伯"
        "AUNT", "GUGU", "YIMA", "AYI" -> "姑姨"
        "DAUGHTER", "NVER", "NV" -> "女儿"
        "SON", "ERZI", "ER" -> "儿子"
        "SPOUSE", "PEIO", "PEIOU" -> "配偶"
        "YOUNGERSISTER", "ELDERSISTER" -> "姐妹"
        "YOUNGERBROTHER", "ELDERBROTHER" -> "兄弟"
        "STEPSON" -> "继子"
        "STEPDAUGHTER" -> "继女"
        "GRANDSON", "SUNZI" -> "孙子"
        "GRANDDAUGHTER", "SUNNV" -> "孙女"
        "ADOPTED" -> "养子女"
        "AIREN" -> "配偶"
        else -> relation
    }
}

/**
 * 阴阳代码 → 中文
 */
fun getYinYangLabel(yinyang: String?): String {
    // Null gives "", which the graph's takeIf then drops.
    if (yinyang == null) return ""
    // Matching is on the uppercased value. The Chinese forms are unaffected by uppercasing, and
    // anything else is returned as passed.
    return when (yinyang.uppercase()) {
        "YANG", "阳" -> "阳"
        "YIN", "阴" -> "阴"
        else -> yinyang
    }
}

/**
 * 元素代码 → 中文
 * 支持 WATER/water/水 格式
 */
fun getElementLabel(element: String): String {
    // An empty input is returned as is. The English and pinyin keys are trimmed and uppercased, so
    // " water " matches.
    if (element.isEmpty()) return element
    val key = element.trim().uppercase()
    return when {
        // Chinese characters are compared against the untrimmed original, not the key. GOLD is
        // accepted as an alias for metal, matching the colour map.
        key in listOf("WOOD", "MU") || element == "木" -> "木"
        key in listOf("FIRE", "HUO") || element == "火" -> "火"
        key in listOf("EARTH", "TU") || element == "土" -> "土"
        key in listOf("METAL", "JIN", "GOLD") || element == "金" -> "金"
        key in listOf("WATER", "SHUI") || element == "水" -> "水"
        else -> if (element.first() > '\u4e00') element else element
    }
}

/**
 * 元素代码 → 徽标符号（成员卡片的五行色标），格式同 [getElementLabel]；未知或缺失时为太极符号
 */
fun getElementEmoji(element: String?): String = when (element?.let { getElementLabel(it) }) {
    "木" -> "🌳"
    "火" -> "🔥"
    "土" -> "⛰"
    "金" -> "⚙"
    "水" -> "💧"
    else -> "☯"
}

/**
 * 特殊关系代码 → 中文
 */
fun getSpecialRelationLabel(special: String): String {
    // Input is uppercased and stripped of underscores before matching. Chinese forms pass through
    // unchanged, and any unknown code is returned as given.
    return when (special.uppercase().replace("_", "")) {
        "LIUCHONG", "六冲" -> "六冲"
        "SANHE", "三合" -> "三合"
        "LIUHE", "六合" -> "六合"
        "BANHE", "半合" -> "半合"
        "ANHE", "暗合" -> "暗合"
        "TIANGANHE", "天干合" -> "天干合"
        "DIZHIHE", "地支合" -> "地支合"
        "XIANGXING", "相刑" -> "相刑"
        "XIANGHAI", "相害" -> "相害"
        "XIANGPO", "相破" -> "相破"
        "HUIJU", "会局" -> "会局"
        else -> special
    }
}

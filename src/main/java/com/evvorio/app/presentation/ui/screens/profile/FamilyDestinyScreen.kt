/*
 * Draws the family destiny screen entirely from FamilyViewModel state: on first entry it asks the
 * view model for members and the points balance, then shows a members list, relation graph, yearly
 * fortune overlay, dayun overlay, upcoming reminders and a child-education area, each only when
 * its data is present. Screen-local remembered state drives four dialogs: the add-member sheet, a
 * two-step delete confirmation, a best-day detail and, inside ChildEducationSection, a
 * module-unlock confirmation. User actions flow back as view model calls, and the recomposed view
 * model properties then decide what each section shows.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evvorio.app.data.BestDay
import com.evvorio.app.data.ChildEducationResult
import com.evvorio.app.data.FamilyMember
import com.evvorio.app.data.FortuneOverlayResponse
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkDetailSectionHeader
import com.evvorio.app.presentation.ui.components.InkDisclaimer
import com.evvorio.app.presentation.ui.components.InkErrorState
import com.evvorio.app.presentation.ui.components.InkLoadingState
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.Year
import java.time.format.DateTimeFormatter

/**
 * 家庭命理页面：家庭成员（添加、长按删除）、五行关系图、年度运势与大运叠加、
 * 家庭吉日与近期提醒、子女成长陪伴（积分解锁的教育分析）。
 *
 * @param onBack 返回按钮回调
 */
@Composable
fun FamilyDestinyScreen(onBack: () -> Unit, viewModel: FamilyViewModel = viewModel()) {
    val colors = InkWashTheme.colors
    // showAddSheet opens the add sheet; it is closed by the sheet's own dismiss or by the
    // addMemberSuccess effect below.
    var showAddSheet by remember { mutableStateOf(false) }
    var selectedMemberId by remember { mutableStateOf<Long?>(null) }
    // Deletion is two-step: a long press marks deleteTargetId on the card, and confirming there
    // moves the id into showDeleteConfirm, which opens the dialog.
    var deleteTargetId by remember { mutableStateOf<Long?>(null) }
    // Kept as a MutableState holder rather than a delegated var because the holder itself is
    // handed to the dialog's action objects.
    val showDeleteConfirm = remember { mutableStateOf<Long?>(null) }
    var selectedNodeId by remember { mutableStateOf<Long?>(null) }
    // Also a holder so that FortuneOverlaySection and BestDayItem can set the selected day; a
    // non-null value opens the day dialog at the end of the screen.
    val selectedDay = remember { mutableStateOf<BestDay?>(null) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on each
    // recomposition; members load first, then the balance.
    LaunchedEffect(Unit) {
        viewModel.loadMembers()
        viewModel.loadPointsBalance()
    }
    // A successful add closes the sheet once; the flag is cleared so the next add is seen again.
    LaunchedEffect(viewModel.addMemberSuccess) {
        if (viewModel.addMemberSuccess) {
            showAddSheet = false
            viewModel.clearAddMemberSuccess()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("家庭命理", color = colors.bronze, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                },
                navigationIcon = { IconButton(onClick = onBack) { BackIconContent(colors)() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = InkWashTheme.dimensions.screenPadding),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The tag is hidden for an empty list and otherwise counts members, e.g. three members
            // give "3人".
            InkDetailSectionHeader(
                title = "家庭成员",
                tag = if (viewModel.members.isEmpty()) null else "${viewModel.members.size}人",
                trailing = { InkButtonSecondary(text = "添加成员", onClick = { showAddSheet = true }) },
            )
            // Copied into a local val so the non-null checks below smart-cast it to String.
            val error = viewModel.error
            // Order matters: loading wins over everything, and an error takes the whole slot only
            // when there are no members; with members present the error shows as the small inline
            // text further down instead.
            when {
                viewModel.isLoading -> InkLoadingState("正在读取家庭成员…")
                error != null && viewModel.members.isEmpty() ->
                    InkErrorState(message = error, onRetry = { viewModel.loadMembers(force = true) })
                viewModel.members.isEmpty() ->
                    Text("还没有家庭成员，点击「添加成员」录入家人的生辰", color = colors.paperWeathered)
                else -> {
                    // Clicking a member also sets selectedNodeId, so the relation graph highlights
                    // the same person; a click inside the graph changes only selectedNodeId.
                    FamilyMemberList(
                        members = viewModel.members,
                        selectedMemberId = selectedMemberId,
                        deleteTargetId = deleteTargetId,
                        cardHeight = 112.dp,
                        colors = colors,
                        onMemberClick = { selectedMemberId = it; selectedNodeId = it },
                        onLongPress = { deleteTargetId = it },
                        onCancelDelete = { deleteTargetId = null },
                        onConfirmDelete = { showDeleteConfirm.value = it; deleteTargetId = null },
                    )
                    Text("长按成员可删除", color = colors.paperFaded, style = MaterialTheme.typography.labelSmall)
                }
            }
            // Mirrors the error branch above: when members exist, the error is shown inline while
            // the list stays visible.
            if (error != null && viewModel.members.isNotEmpty()) {
                Text(error, color = colors.cinnabar, style = MaterialTheme.typography.bodySmall)
            }

            // 关系图：成员之间的五行生克
            val graph = viewModel.bindGraph
            // The graph section needs both graph data and at least one member; graphNotice below
            // is shown regardless of whether the graph is.
            if (graph != null && viewModel.members.isNotEmpty()) {
                InkDetailSectionHeader(title = "家庭关系图", showDivider = true)
                FamilyRelationGraph(graph, viewModel.members, selectedNodeId) { selectedNodeId = it }
                graph.familyInsight?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodyMedium) }
            }
            viewModel.graphNotice?.let { Text(it, color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall) }

            // selectedDay is passed through so tapping a family best day opens the dialog owned by
            // this screen.
            viewModel.fortuneOverlay?.let { FortuneOverlaySection(it, selectedDay) }
            // The header is drawn only when the dayun list is non-empty, so an empty overlay adds
            // nothing.
            viewModel.dayunOverlay?.dayunMembers?.takeIf { it.isNotEmpty() }?.let { dayuns ->
                InkDetailSectionHeader(title = "大运叠加", showDivider = true)
                dayuns.forEach { d ->
                    InkCard(modifier = Modifier.fillMaxWidth()) {
                        // With a start age of 8 and end age of 17 this reads "name：dayun（8-17岁）";
                        // a null end gives "（8-岁）", and a null start drops the bracket entirely
                        // even if an end age exists.
                        Text(
                            "${d.name.orEmpty()}：${d.currentDayun ?: "未起运"}" +
                                (d.currentDayunStartAge?.let { "（$it-${d.currentDayunEndAge ?: ""}岁）" } ?: ""),
                            color = colors.paperNew,
                            fontWeight = FontWeight.Bold,
                        )
                        // The start age prints as blank inside the brackets when nextDayunStartAge
                        // is null.
                        d.nextDayun?.let { Text("下步大运：$it（${d.nextDayunStartAge ?: ""}岁起）", color = colors.paperAged) }
                        d.dayunTenGod?.let { Text("大运十神：$it", color = colors.bronze) }
                        d.dayunInterpretation?.let { Text(it, color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }

            if (viewModel.upcomingEvents.isNotEmpty()) {
                InkDetailSectionHeader(title = "近期提醒", showDivider = true)
                viewModel.upcomingEvents.forEach { e ->
                    InkCard(modifier = Modifier.fillMaxWidth()) {
                        // Falls back from title to eventType, then to an empty string.
                        Text(e.title ?: e.eventType.orEmpty(), color = colors.paperNew, fontWeight = FontWeight.Bold)
                        // Only present fields are joined, e.g. a date and subtitle with no member
                        // name give "date · subtitle".
                        Text(
                            listOfNotNull(e.eventDate, e.memberName, e.subtitle).joinToString(" · "),
                            color = colors.bronze,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        e.description?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall) }
                        e.actionSuggestion?.let { Text("建议：$it", color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }

            // Children are picked from members by relation each recomposition; with none, the
            // whole child-education section is skipped.
            val children = viewModel.members.filter { FamilyViewModel.isChildRelation(it.relation) }
            if (children.isNotEmpty()) ChildEducationSection(viewModel, children)

            InkDisclaimer()
        }
    }

    // Dismissing the sheet also clears the success flag, so a stale success cannot close a later
    // sheet right after it opens.
    if (showAddSheet) {
        AddMemberBottomSheet(
            isAdding = viewModel.isAddingMember,
            addError = viewModel.addError,
            onDismiss = { showAddSheet = false; viewModel.clearAddMemberSuccess() },
            onSubmit = { viewModel.addMember(it) },
        )
    }
    // The name is looked up at display time; if the member is no longer in the list it prints as
    // empty between the brackets.
    showDeleteConfirm.value?.let { memberId ->
        val name = viewModel.members.find { it.memberId == memberId }?.name.orEmpty()
        AlertDialog(
            onDismissRequest = FamilySectionDismissDeleteConfirm(showDeleteConfirm),
            title = { Text("删除成员", color = colors.paperNew) },
            text = { Text("确定删除「$name」吗？", color = colors.paperAged) },
            confirmButton = {
                TextButton(onClick = FamilySectionConfirmDelete(viewModel, memberId, showDeleteConfirm)) {
                    Text("删除", color = colors.cinnabar)
                }
            },
            dismissButton = {
                TextButton(onClick = FamilySectionDismissDeleteConfirm(showDeleteConfirm)) {
                    Text("取消", color = colors.paperWeathered)
                }
            },
            containerColor = colors.inkMedium,
        )
    }
    // The text joins score and reason on separate lines, e.g. score 85 and a reason give "85分"
    // then the reason; when both are null the body is empty.
    selectedDay.value?.let { day ->
        AlertDialog(
            onDismissRequest = ClearBestDayAction(selectedDay),
            title = { Text(day.date.orEmpty(), color = colors.paperNew) },
            text = { Text(listOfNotNull(day.score?.let { "${it}分" }, day.reason).joinToString("\n"), color = colors.paperAged) },
            confirmButton = { TextButton(onClick = ClearBestDayAction(selectedDay)) { Text("知道了", color = colors.cinnabar) } },
            containerColor = colors.inkMedium,
        )
    }
}

/** 年度运势叠加：每位成员的月度分数、共同吉月与分歧月份、家庭吉日 */
@Composable
private fun FortuneOverlaySection(overlay: FortuneOverlayResponse, selectedDay: MutableState<BestDay?>) {
    val colors = InkWashTheme.colors
    // The year comes from the device clock at composition time, not from the overlay data.
    InkDetailSectionHeader(title = "${Year.now().value}年运势叠加", showDivider = true)
    overlay.members.orEmpty().forEach { m ->
        Column {
            Text(m.name.orEmpty(), color = colors.paperNew, style = MaterialTheme.typography.bodyMedium)
            // The Row is fixed at 40dp, matching the 40 in the bar formula, and aligned to the
            // bottom so bars grow upward; with Int division a score of 75 gives 30dp and 33 gives
            // 13dp, and scores outside 0..100 are clamped first.
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp),
                horizontalArrangement = Arrangement.spacedBy(3.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // One bar per month, its height the month's score out of 100.
                m.monthlyScores.orEmpty().forEach { score ->
                    Box(
                        Modifier
                            .weight(1f)
                            .height((40 * score.coerceIn(0, 100) / 100).dp)
                            .background(colors.bronze.copy(alpha = 0.7f)),
                    )
                }
            }
        }
    }
    // Month numbers are rendered as a list such as "3月、7月"; empty lists are hidden rather than
    // shown with no months.
    overlay.overlayInsights?.let { insights ->
        insights.bestMonthsBoth?.takeIf { it.isNotEmpty() }?.let {
            Text("共同吉月：${it.joinToString("、") { m -> "${m}月" }}", color = colors.success)
        }
        insights.divergentMonths?.takeIf { it.isNotEmpty() }?.let {
            Text("分歧月份：${it.joinToString("、") { m -> "${m}月" }}", color = colors.cinnabar)
        }
        insights.advice?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall) }
    }
    val days = overlay.familyBestDays.orEmpty()
    if (days.isNotEmpty()) {
        Text("家庭吉日", color = colors.paperNew, fontWeight = FontWeight.Bold)
        // Items are addressed by index so BestDayItem gets the whole list plus its position.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(days.size) { index -> BestDayItem(days, index, selectedDay, colors) }
        }
    }
}

/** 子女成长陪伴：四个模块按积分解锁，解锁后展示分析并可刷新流年 */
@Composable
private fun ChildEducationSection(viewModel: FamilyViewModel, children: List<FamilyMember>) {
    val colors = InkWashTheme.colors
    val context = LocalContext.current
    // A holder so the unlock handlers can receive it; the confirm dialog opens only when it is
    // non-empty and pendingChild is set.
    val pendingUnlock = remember { mutableStateOf<List<String>>(emptyList()) }
    var pendingChild by remember { mutableStateOf<FamilyMember?>(null) }

    InkDetailSectionHeader(
        title = "子女成长陪伴",
        tag = "积分余额 ${viewModel.pointsBalance ?: "—"}",
        showDivider = true,
    )
    children.forEach { child ->
        val status = viewModel.childPurchaseStatusMap[child.memberId]
        val unlocked = ChildEducationModules.unlockedOf(status)
        val locked = ChildEducationModules.lockedOf(status)
        val result = viewModel.childEducationResults[child.memberId]
        InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
            Text("${child.name} · ${getRelationLabel(child.relation)}", color = colors.paperNew, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            // The retry button is disabled while that child's status request is in flight, so
            // repeated taps do not stack retries.
            if (child.memberId in viewModel.childStatusFailedIds) {
                Text("解锁状态获取失败", color = colors.cinnabar, style = MaterialTheme.typography.bodySmall)
                InkButtonSecondary(
                    text = "重试",
                    onClick = { viewModel.retryEducationStatus(child) },
                    enabled = child.memberId !in viewModel.childStatusRetryingIds,
                )
            }
            // Every module is listed for every child; each row shows either its unlocked tag or a
            // clickable price.
            ChildEducationModules.ALL.forEach { module ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.width(3.dp).height(16.dp).background(ChildEducationModules.accent(module, colors)))
                    Spacer(Modifier.width(8.dp))
                    Text(ChildEducationModules.label(module), color = colors.paperAged, modifier = Modifier.weight(1f))
                    if (module in unlocked) {
                        Text("已解锁", color = colors.success, style = MaterialTheme.typography.labelSmall)
                    } else {
                        // Each locked row builds its own handler over the same shared
                        // pendingUnlock, and pendingChild is set before the handler runs, so the
                        // dialog knows which child the modules belong to.
                        val handler = ChildEducationUnlockHandler(pendingUnlock)
                        Text(
                            "${ChildEducationModules.price(module)}积分解锁",
                            color = colors.cinnabar,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.clickable { pendingChild = child; handler(listOf(module)) },
                        )
                    }
                }
            }
            // The bundle button appears only with two or more locked modules; its price comes from
            // priceOf with the same status the confirm dialog later uses for the cost.
            if (locked.size > 1) {
                val handler = ChildEducationUnlockHandler(pendingUnlock)
                InkButtonSecondary(
                    text = "整本解锁（${ChildEducationModules.priceOf(locked, status)}积分）",
                    onClick = { pendingChild = child; handler(locked) },
                )
            }
            when {
                // childEducationLoading holds a single member id, so only one child card shows the
                // loading state; it outranks a cached result, and "查看报告" appears only when a
                // record exists but no result is loaded yet.
                viewModel.childEducationLoading == child.memberId -> InkLoadingState("分析中…")
                result != null -> ChildEducationResultContent(result)
                status?.recordId != null -> InkButtonSecondary(text = "查看报告", onClick = { viewModel.loadEducationResult(child) })
            }
            // Refresh is offered only once the yearly module is unlocked; it is disabled for every
            // child while any refresh runs, and only the refreshing child shows "刷新中…".
            if (ChildEducationModules.YEARLY in unlocked) {
                val year = Year.now().value
                InkButtonSecondary(
                    text = if (viewModel.yearlyRefreshing == child.memberId) "刷新中…" else "刷新${year}年流年",
                    onClick = { viewModel.refreshYearly(child, year) },
                    enabled = viewModel.yearlyRefreshing == null,
                )
            }
        }
    }

    // Text returns Unit, so the elvis branch runs only when insufficientPoints is null; a points
    // shortfall therefore hides any general error, and tapping either message clears it.
    viewModel.insufficientPoints?.let { info ->
        Text(
            "积分不足：需要${info.requiredPoints}积分，当前${info.currentPoints}积分，还差${info.shortfall}积分",
            color = colors.cinnabar,
            modifier = Modifier.clickable { viewModel.clearChildEducationError() },
        )
    } ?: viewModel.childEducationError?.let {
        Text(it, color = colors.cinnabar, modifier = Modifier.clickable { viewModel.clearChildEducationError() })
    }

    // Copied to a local val so the null check smart-casts it inside the dialog.
    val child = pendingChild
    if (child != null && pendingUnlock.value.isNotEmpty()) {
        val modules = pendingUnlock.value
        // The cost is recomputed from the child's current purchase status rather than stored when
        // the unlock was tapped.
        val cost = ChildEducationModules.priceOf(modules, viewModel.childPurchaseStatusMap[child.memberId])
        // Clearing both values closes the dialog, since it needs pendingChild and a non-empty
        // module list.
        val dismiss = { pendingUnlock.value = emptyList(); pendingChild = null }
        // On confirm, a missing saved profile sends all three parent values as null; a time such
        // as 7:05 is formatted as "07:05". The dialog is closed right after the request is sent,
        // without waiting for its result.
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text("解锁${child.name}的成长分析", color = colors.paperNew) },
            text = {
                Text(
                    modules.joinToString("、") { ChildEducationModules.label(it) } +
                        "\n需消耗${cost}积分，当前余额${viewModel.pointsBalance ?: "—"}积分",
                    color = colors.paperAged,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    // Compatibility reads the parent's birth from the user's own saved profile.
                    val me = UserProfileManager.loadProfile(context)
                    viewModel.analyzeChildEducation(
                        childMember = child,
                        modules = modules,
                        parentBirthDate = me?.birthDate?.toString(),
                        parentBirthTime = me?.birthTime?.format(DateTimeFormatter.ofPattern("HH:mm")),
                        parentGender = me?.gender,
                    )
                    dismiss()
                }) { Text("确认解锁", color = colors.cinnabar) }
            },
            dismissButton = { TextButton(onClick = dismiss) { Text("取消", color = colors.paperWeathered) } },
            containerColor = colors.inkMedium,
        )
    }
}

/** 已解锁模块的分析摘要 */
@Composable
private fun ChildEducationResultContent(result: ChildEducationResult) {
    val colors = InkWashTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 8.dp)) {
        // Only non-null day-master fields are joined with " · ", so missing ones leave no empty
        // separators.
        result.childInfo?.let { info ->
            Text(
                listOfNotNull(info.dayMaster, info.dayMasterElement, info.dayMasterStrength, info.patternName).joinToString(" · "),
                color = colors.bronze,
            )
        }
        result.personality?.let { p ->
            Text("先天性格：${p.temperamentType.orEmpty()}", color = colors.paperNew, fontWeight = FontWeight.Bold)
            p.temperamentDescription?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall) }
        }
        result.talent?.let { t ->
            Text(
                "天赋潜能：${t.advantageAreas.orEmpty().mapNotNull { it.area }.joinToString("、")}",
                color = colors.paperNew,
                fontWeight = FontWeight.Bold,
            )
            t.learningStyle?.description?.let { Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall) }
        }
        // The score prints "—" when missing, and the body text falls back from the interaction
        // summary to the companion-style description.
        result.compatibility?.let { c ->
            Text("亲子契合：${c.fiveElementInteraction?.score ?: "—"}分", color = colors.paperNew, fontWeight = FontWeight.Bold)
            (c.fiveElementInteraction?.summary ?: c.bestCompanionStyle?.description)?.let {
                Text(it, color = colors.paperAged, style = MaterialTheme.typography.bodySmall)
            }
        }
        result.yearly?.let { y ->
            Text("${y.targetYear ?: ""}年流年：${y.yearlyTheme.orEmpty()}", color = colors.paperNew, fontWeight = FontWeight.Bold)
            y.keyMonths.orEmpty().forEach { k ->
                Text("${k.month ?: ""}月 ${k.description.orEmpty()}", color = colors.paperAged, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

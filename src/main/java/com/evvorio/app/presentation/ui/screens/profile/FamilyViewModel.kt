package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.AddFamilyMemberRequest
import com.evvorio.app.data.AdvisorApiService
import com.evvorio.app.data.CalculationRepository
import com.evvorio.app.data.ChildEducationApiService
import com.evvorio.app.data.ChildEducationResult
import com.evvorio.app.data.ChildPurchaseStatusResponse
import com.evvorio.app.data.FamilyApiService
import com.evvorio.app.data.FamilyBindGraph
import com.evvorio.app.data.FamilyEvent
import com.evvorio.app.data.FamilyMember
import com.evvorio.app.data.FortuneOverlayResponse
import com.evvorio.app.data.InsufficientPointsInfo
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.PointsApiService
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserProfileManager
import java.time.Year
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyViewModel : ViewModel() {

    /**
     * Snapshot is a nested object, so there is one copy per process, shared by every
     * FamilyViewModel. Data therefore outlives a single screen. ownerId ties the cached data to
     * the signed-in user.
     */
    private object Snapshot {
        var at = 0L
        var ownerId: String? = null
        var members: List<FamilyMember> = emptyList()
        var bindGraph: FamilyBindGraph? = null
        var fortuneOverlay: FortuneOverlayResponse? = null
        var dayunOverlay: FortuneOverlayResponse? = null
        var upcomingEvents: List<FamilyEvent> = emptyList()

        fun clear() {
            // ownerId is left as it is here. loadMembers sets it right after clearing.
            at = 0L; members = emptyList(); bindGraph = null
            fortuneOverlay = null; dayunOverlay = null; upcomingEvents = emptyList()
        }
    }

    // Family members
    var members by mutableStateOf<List<FamilyMember>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set

    // Add member form
    var isAddingMember by mutableStateOf(false)
        private set

    // Bind graph
    var bindGraph by mutableStateOf<FamilyBindGraph?>(null)
        private set
    var graphNotice by mutableStateOf<String?>(null)  // 关系图的非致命提示
        private set

    // Fortune overlay and dayun overlay
    var fortuneOverlay by mutableStateOf<FortuneOverlayResponse?>(null)
        private set
    var dayunOverlay by mutableStateOf<FortuneOverlayResponse?>(null)
        private set

    // Family events
    var upcomingEvents by mutableStateOf<List<FamilyEvent>>(emptyList())
        private set

    // Error
    var error by mutableStateOf<String?>(null)
        private set
    var addError by mutableStateOf<String?>(null)
        private set
    var addMemberSuccess by mutableStateOf(false)
        private set
    // childId to result
    var childEducationResults by mutableStateOf<Map<Long, ChildEducationResult>>(emptyMap())
        private set
    var childPurchaseStatusMap by mutableStateOf<Map<Long, ChildPurchaseStatusResponse>>(emptyMap())
        private set
    var childEducationLoading by mutableStateOf<Long?>(null)
        private set
    var yearlyRefreshing by mutableStateOf<Long?>(null)
        private set
    var childEducationError by mutableStateOf<String?>(null)
        private set

    /** 积分余额，拉取失败时为 null */
    var pointsBalance by mutableStateOf<Int?>(null)
        private set

    /** 积分不足拦截态 */
    var insufficientPoints by mutableStateOf<InsufficientPointsInfo?>(null)
        private set

    var checkingEducationStatus by mutableStateOf(false)
        private set

    /** purchase-status 拉取失败的孩子 id */
    var childStatusFailedIds by mutableStateOf<Set<Long>>(emptySet())
        private set
    /** 正在单独重试 purchase-status 的孩子 id */
    var childStatusRetryingIds by mutableStateOf<Set<Long>>(emptySet())
        private set

    var isDeleting by mutableStateOf(false)
        private set

    companion object {
        // 代表用户本人的 memberId
        const val SELF_MEMBER_ID = 0L

        // 快照新鲜度窗口：30 秒内不重复发起网络刷新
        private const val FRESH_WINDOW_MS = 30_000L

        // 子女关系 relation 白名单（匹配时忽略首尾空白、大小写与下划线）
        private val CHILD_RELATIONS = setOf(
            "SON", "ERZI", "ER", "DAUGHTER", "NVER", "NV",
            "CHILD", "HAIZI", "CHILDREN", "GRANDSON", "SUNZI",
            "GRANDDAUGHTER", "SUNNV", "STEPSON", "STEPDAUGHTER", "ADOPTED"
        )
        fun isChildRelation(relation: String): Boolean {
            // Matching is done on the normalised form. For example " grand_son" becomes "GRANDSON"
            // and matches. Inner spaces are kept, so "GRAND SON" does not match.
            val r = relation.trim().uppercase().replace("_", "")
            return r in CHILD_RELATIONS
        }
    }

    // 是否已尝试补传本人命盘
    private var selfChartSyncTried = false

    fun loadMembers(force: Boolean = false) {
        // While a full fetch runs, further calls return at once, forced ones included.
        if (isLoading) return
        val now = System.currentTimeMillis()
        // The owner key is "guest" when there is no user info or the lookup throws, so all
        // signed-out sessions share one key.
        val ownerId = runCatching { TokenManager.getUserInfo(NetworkClient.context)?.id?.toString() }.getOrNull()
            ?: "guest"
        if (Snapshot.ownerId != ownerId) {
            // When the account changes, the previous user's cached data is dropped before the
            // prefill below can show it.
            Snapshot.clear()
            Snapshot.ownerId = ownerId
        }
        // 预填：先用快照秒出，再按窗口静默刷新
        if (members.isEmpty() && Snapshot.members.isNotEmpty()) {
            members = Snapshot.members
            bindGraph = Snapshot.bindGraph
            fortuneOverlay = Snapshot.fortuneOverlay
            dayunOverlay = Snapshot.dayunOverlay
            upcomingEvents = Snapshot.upcomingEvents
        }
        // Freshness check: if the snapshot was written at 10_000 ms and the call comes at 35_000
        // ms, 25_000 < 30_000, so no network fetch is made. force skips this check.
        if (!force && members.isNotEmpty() && now - Snapshot.at < FRESH_WINDOW_MS) {
            // Purchase status is only fetched here when nothing is cached for any child yet.
            if (childPurchaseStatusMap.isEmpty()) checkEducationStatus(members)
            // 快照仍新鲜时只补齐缺失的关系图与综合参考
            if (members.isNotEmpty()) {
                if (bindGraph == null) loadBindGraph()
                if (fortuneOverlay == null) loadFortuneOverlay(Year.now().value)
                if (dayunOverlay == null) loadDayunOverlay(Year.now().value)
            }
            return
        }
        // The spinner shows only when no members are on screen. A refresh over prefilled members
        // runs silently.
        isLoading = members.isEmpty()
        error = null
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getMembers()
            withContext(Dispatchers.Main) {
                // On failure the error is shown only while the list is empty. A failed background
                // refresh keeps the shown members without an error.
                result.fold(
                    onSuccess = { data ->
                        members = data
                        Snapshot.at = System.currentTimeMillis(); Snapshot.members = data
                        // 成功拉到成员后，立即检查子女报告状态
                        checkEducationStatus(data)
                        syncSelfChartToServerOnce()
                        // 加载关系图和综合参考
                        loadBindGraph()
                        loadFortuneOverlay(Year.now().value)
                        loadDayunOverlay(Year.now().value)
                    },
                    onFailure = { err ->
                        error = if (members.isEmpty()) err.message else null
                    }
                )
                isLoading = false
            }
        }
    }

    /** 添加成员并直接填入后端返回的完整成员对象 */
    fun addMember(request: AddFamilyMemberRequest) {
        if (isAddingMember) return   // 重入保护
        isAddingMember = true
        addError = null
        // Success is reset first, so the UI sees a new false-to-true change for this add.
        addMemberSuccess = false
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.addMember(request)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { updated ->
                        members = updated; addMemberSuccess = true
                        Snapshot.at = System.currentTimeMillis(); Snapshot.members = updated
                        checkEducationStatus(updated)
                    },
                    onFailure = { err -> addError = err.message }
                )
                isAddingMember = false
            }
        }
    }

    fun deleteMember(memberId: Long) {
        if (isDeleting) return
        isDeleting = true
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.deleteMember(memberId)
            withContext(Dispatchers.Main) {
                // Unlike loadMembers, a delete failure always sets the shared error, even when
                // members are shown.
                result.fold(
                    onSuccess = { updated ->
                        // 使用服务端返回的成员列表
                        members = updated
                        Snapshot.at = System.currentTimeMillis(); Snapshot.members = updated
                        // 成员变化后按新列表重载关系图与综合参考
                        loadBindGraph()
                        loadFortuneOverlay(Year.now().value)
                        loadDayunOverlay(Year.now().value)
                    },
                    onFailure = { err -> error = err.message }
                )
                isDeleting = false
            }
        }
    }

    /** 清除添加成功标记 */
    fun clearAddMemberSuccess() { addMemberSuccess = false; addError = null }

    /** 加载家庭关系图 */
    fun loadBindGraph() {
        // The ids come from members at the time of the call. Callers assign the new list before
        // calling this.
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getBindGraph(ids)
            withContext(Dispatchers.Main) {
                // On failure the previous graph and graphNotice are kept.
                result.fold(
                    onSuccess = { bindGraph = it; graphNotice = it.parentChildNotice },
                    onFailure = { /* 关系图加载失败不阻断 */ }
                )
            }
        }
    }

    /**
     * 确保本人命盘已补传到后端，供关系图使用。
     * 只尝试一次；失败不阻断。
     */
    private fun syncSelfChartToServerOnce() {
        if (selfChartSyncTried) return
        // The flag is set before the early returns. A missing context, profile or birthDate also
        // uses up the one attempt for this ViewModel instance.
        selfChartSyncTried = true
        val context = runCatching { NetworkClient.context }.getOrNull() ?: return
        val profile = UserProfileManager.loadProfile(context) ?: return
        val birthDate = profile.birthDate ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception from building or uploading the chart is swallowed. Only on success is
            // the graph reloaded, so it can include the user's own chart.
            runCatching {
                val chart = CalculationRepository.fetchAndSaveChart(context, birthDate, profile.birthTime)
                AdvisorApiService.saveClientChart(chart)
            }.onSuccess {
                withContext(Dispatchers.Main) { loadBindGraph() }
            }
        }
    }

    /** 加载指定年份的运势叠加（综合参考） */
    fun loadFortuneOverlay(year: Int) {
        // On failure the previous overlay is kept. The same applies to the dayun overlay below.
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getFortuneOverlay(ids, year)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { fortuneOverlay = it },
                    onFailure = { /* 不阻断 */ }
                )
            }
        }
    }

    fun loadDayunOverlay(year: Int) {
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getDayunOverlay(ids, year)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { dayunOverlay = it },
                    onFailure = { /* 不阻断 */ }
                )
            }
        }
    }

    fun loadUpcomingEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getUpcomingEvents()
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { upcomingEvents = it },
                    onFailure = { /* 提醒加载失败不阻断 */ }
                )
            }
        }
    }

    /**
     * 检查所有子女的报告购买状态，结果写入 [childPurchaseStatusMap]。
     * 单个孩子失败不置全局 error。
     */
    private fun checkEducationStatus(memberList: List<FamilyMember>) {
        // A call made while a pass is running is dropped, not queued. The list passed in by that
        // call is not checked.
        if (checkingEducationStatus) return
        val children = memberList.filter { isChildRelation(it.relation) }
        if (children.isEmpty()) return

        checkingEducationStatus = true
        // This counts down over every child, skipped ones included, and whichever finishes last
        // clears the flag. Example: with 3 children and one without birthDate, the count goes 3→2
        // at once and the two requests take it to 0.
        val remaining = AtomicInteger(children.size)

        children.forEach { child ->
            if (child.birthDate == null) {
                // 没有 birthDate 的成员也计入已完成（不发请求，直接递减，不影响结束门）
                if (remaining.decrementAndGet() == 0) checkingEducationStatus = false
                return@forEach
            }
            viewModelScope.launch(Dispatchers.IO) {
                fetchPurchaseStatus(child)
                withContext(Dispatchers.Main) {
                    // The decrement runs after fetchPurchaseStatus has written its result, so the
                    // flag drops only once the maps are updated.
                    if (remaining.decrementAndGet() == 0) checkingEducationStatus = false
                }
            }
        }
    }

    /** 对单个孩子重试一次 purchase-status */
    fun retryEducationStatus(child: FamilyMember) {
        if (child.birthDate == null) return
        // Only one retry per child can be in flight at a time. Retries do not touch
        // checkingEducationStatus.
        if (childStatusRetryingIds.contains(child.memberId)) return
        childStatusRetryingIds = childStatusRetryingIds + child.memberId
        viewModelScope.launch(Dispatchers.IO) { fetchPurchaseStatus(child) }
    }

    /** 拉取单个孩子的 purchase-status 并写入/清除对应状态位 */
    private suspend fun fetchPurchaseStatus(child: FamilyMember) {
        val birthDate = child.birthDate ?: return
        // A missing time defaults to "12:00" and a missing gender to "MALE". take(5) keeps HH:mm,
        // so "08:30:00" becomes "08:30".
        val result = ChildEducationApiService.checkPurchaseStatus(
            birthDate, child.birthTime?.take(5) ?: "12:00", child.gender ?: "MALE"
        )
        withContext(Dispatchers.Main) {
            result.fold(
                onSuccess = { response ->
                    childPurchaseStatusMap = childPurchaseStatusMap + (child.memberId to response)
                    childStatusFailedIds = childStatusFailedIds - child.memberId
                },
                onFailure = { err ->
                    android.util.Log.w("FamilyVM", "checkEducationStatus failed for ${child.memberId}: ${err.message}")
                    // 拉取失败：计入失败集，供界面展示重试入口
                    childStatusFailedIds = childStatusFailedIds + child.memberId
                }
            )
            // The retrying mark is cleared on both success and failure.
            childStatusRetryingIds = childStatusRetryingIds - child.memberId
        }
    }

    /** 按 purchase-status 中的 recordId 拉取教育结果 */
    fun loadEducationResult(childMember: FamilyMember) {
        val status = childPurchaseStatusMap[childMember.memberId]
        // The missing-recordId check comes before the busy check, so this error is set even while
        // another load is running.
        val recordId = status?.recordId ?: run {
            childEducationError = "暂无报告记录，请先进行分析"
            return
        }
        // All children share one loading slot, so only one result load can run at a time.
        if (childEducationLoading != null) return
        childEducationLoading = childMember.memberId
        childEducationError = null
        viewModelScope.launch(Dispatchers.IO) {
            val result = ChildEducationApiService.fetchResult(recordId)
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { data ->
                        childEducationResults = childEducationResults + (childMember.memberId to data)
                    },
                    onFailure = { err ->
                        childEducationError = err.message
                    }
                )
                childEducationLoading = null
            }
        }
    }

    /**
     * 触发孩子专属教育分析（新模式）。
     * @param childMember 目标孩子成员
     * @param modules 本次勾选的模块（含 "COMPATIBILITY" 时需要亲子字段；若已有 purchase-status 则优先复用其中的亲子字段）
     * @param parentBirthDate 父母生日（可空，有旧记录时优先复用）
     * @param parentBirthTime 父母出生时辰（可空，有旧记录时优先复用）
     * @param parentGender 父母性别（可空，有旧记录时优先复用）
     * @param targetYear 目标年份
     */
    fun analyzeChildEducation(
        childMember: FamilyMember,
        modules: List<String>,
        parentBirthDate: String? = null,
        parentBirthTime: String? = null,
        parentGender: String? = null,
        targetYear: Int = Year.now().value
    ) {
        // Analysis and yearly refresh block each other, because both write childEducationResults
        // and childEducationError.
        if (childEducationLoading != null || yearlyRefreshing != null) return
        if (modules.isEmpty()) return  // 至少勾选一项

        val childBd = childMember.birthDate
        if (childBd.isNullOrBlank()) {
            childEducationError = "该成员缺少出生日期，请删除后重新添加并填写"
            return
        }

        val needsParentData = modules.contains("COMPATIBILITY")
        val prevStatus = childPurchaseStatusMap[childMember.memberId]
        // Values from the previous purchase status win over the arguments. take(10) turns
        // "1990-05-01T08:00:00" into "1990-05-01". take(5) turns "08:30:00" into "08:30".
        val bd = prevStatus?.parentBirthDate?.take(10) ?: parentBirthDate
        val bt = prevStatus?.parentBirthTime?.take(5) ?: parentBirthTime
        val gd = prevStatus?.parentGender ?: parentGender

        // Parent fields are only required for COMPATIBILITY. Without that module, null parent
        // values are passed on as they are.
        if (needsParentData) {
            if (bd.isNullOrBlank() || bt.isNullOrBlank() || gd.isNullOrBlank()) {
                childEducationError = "亲子契合度需要你本人的出生日期与时辰，请先在「我的」页完善生辰资料"
                return
            }
        }

        childEducationLoading = childMember.memberId
        childEducationError = null
        insufficientPoints = null   // 重新发起分析前清掉上一笔的积分不足态
        viewModelScope.launch(Dispatchers.IO) {
            val result = ChildEducationApiService.createRecord(
                childBirthDate = childBd, parentBirthDate = bd, parentBirthTime = bt,
                parentGender = gd, targetYear = targetYear,
                childMemberId = childMember.memberId, childGender = childMember.gender ?: "MALE",
                selectedModules = modules
            )
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { data ->
                        // 预估消费：缺口为正 → 拦截态（缺口 + 去充值），不进结果页
                        if (data.costEstimate != null && data.costEstimate.shortfall > 0) {
                            // balance stays null if loadPointsBalance has not finished or has
                            // failed.
                            insufficientPoints = InsufficientPointsInfo(
                                shortfall = data.costEstimate.shortfall,
                                balance = pointsBalance
                            )
                            // This reset must happen here, because return@withContext skips the
                            // reset at the end of onSuccess.
                            childEducationLoading = null
                            return@withContext
                        }
                        if (data.recordId != null) {
                            // 新模式：先写入"待支付"静默态并标记该子区域已完成，再拉取真实结果展示
                            childEducationResults = childEducationResults + (
                                childMember.memberId to ChildEducationResult(
                                    recordId = data.recordId, paymentStatus = data.paymentStatus,
                                    reports = emptyList()
                                )
                            )
                            // 拿到真实 recordId 后刷新 purchase-status
                            checkEducationStatus(members)
                            // childEducationLoading stays set through this second fetch, so other
                            // analyses and refreshes are refused until it ends. If the fetch
                            // fails, the placeholder with empty reports stays. The
                            // checkEducationStatus call above does nothing if a pass is already
                            // running.
                            val fetched = withContext(Dispatchers.IO) {
                                ChildEducationApiService.fetchResult(data.recordId)
                            }
                            fetched.fold(
                                onSuccess = { d ->
                                    childEducationResults = childEducationResults + (childMember.memberId to d)
                                },
                                onFailure = { e -> childEducationError = e.message ?: "报告结果拉取失败" }
                            )
                        } else if (data.status == "NOT_STARTED") {
                            childEducationError = "该成员暂无教育规划分析数据"
                        } else {
                            childEducationError = data.error ?: "分析失败，请稍后重试"
                        }
                        childEducationLoading = null
                    },
                    onFailure = { err ->
                        childEducationError = err.message
                        childEducationLoading = null
                    }
                )
            }
        }
    }

    /** 刷新孩子年度运势 */
    fun refreshYearly(childMember: FamilyMember, year: Int) {
        if (yearlyRefreshing != null || childEducationLoading != null) return
        val childBd = childMember.birthDate ?: return
        yearlyRefreshing = childMember.memberId
        childEducationError = null
        viewModelScope.launch(Dispatchers.IO) {
            val result = ChildEducationApiService.refreshYearly(
                childBirthDate = childBd,
                childBirthTime = childMember.birthTime?.take(5) ?: "12:00",
                childMemberId = childMember.memberId,
                targetYear = year
            )
            withContext(Dispatchers.Main) {
                result.fold(
                    onSuccess = { data ->
                        val existing = childEducationResults[childMember.memberId]
                        val newReports = data.reports
                        if (existing != null) {
                            // New reports are appended after the existing ones. Nothing is
                            // replaced or deduplicated.
                            childEducationResults = childEducationResults + (
                                childMember.memberId to existing.copy(
                                    reports = existing.reports + newReports
                                )
                            )
                        } else {
                            // With no earlier result, the refresh response is stored whole.
                            childEducationResults = childEducationResults + (
                                childMember.memberId to data
                            )
                        }
                    },
                    onFailure = { err ->
                        childEducationError = err.message
                    }
                )
                yearlyRefreshing = null
            }
        }
    }

    /** 后台拉取积分余额，失败时保持 null */
    fun loadPointsBalance() {
        viewModelScope.launch(Dispatchers.IO) {
            var balance: Int? = null
            PointsApiService.getMyAccount { raw ->
                if (raw == null) return@getMyAccount
                try {
                    val json = org.json.JSONObject(raw)
                    // Both a body wrapped in "data" and a bare body are accepted. If "data" is not
                    // an object, optJSONObject returns null and the top level is used instead.
                    val data = if (json.has("data")) json.optJSONObject("data") ?: json else json
                    // A missing or null balance gives null. A negative value is clamped, so -5
                    // becomes 0.
                    balance = if (!data.isNull("balance")) data.optInt("balance").coerceAtLeast(0) else null
                } catch (_: Exception) { /* 解析失败保持 null */ }
            }
            withContext(Dispatchers.Main) { pointsBalance = balance }
        }
    }

    fun clearError() { error = null; addError = null }
    /**
     * The insufficient-points state is cleared along with the error, so dismissing one dismisses
     * both.
     */
    fun clearChildEducationError() { childEducationError = null; insufficientPoints = null }
}

/*
 * Holds the Compose-observable state for the family profile screen: members, relationship graph,
 * yearly and dayun overlays, upcoming events, children's education purchase status and results,
 * and the points balance. Public methods check a reentry flag and set a loading marker on the
 * caller's thread. They then launch IO coroutines on viewModelScope, whose results are applied
 * back on Dispatchers.Main. A process-wide Snapshot, keyed by the logged-in user id, lets
 * loadMembers prefill state at once and skip the network within a 30-second window. Child work is
 * limited to members whose relation matches the child whitelist.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.AddFamilyMemberRequest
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
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FamilyViewModel : ViewModel() {

    /**
     * Being an object, it outlives any single ViewModel instance, so a recreated screen can show
     * cached data at once. ownerId is not reset by clear(), so loadMembers compares it with the
     * current user and wipes the rest when they differ. at is compared with the current time to
     * judge freshness.
     */
    internal object Snapshot {
        var at = 0L
        var ownerId: String? = null
        var members: List<FamilyMember> = emptyList()
        var bindGraph: FamilyBindGraph? = null
        var fortuneOverlay: FortuneOverlayResponse? = null
        var dayunOverlay: FortuneOverlayResponse? = null
        var upcomingEvents: List<FamilyEvent> = emptyList()

        /**
         * Leaves ownerId untouched; loadMembers assigns the new owner right after calling this.
         * Resetting at to 0 makes the next freshness check treat the cache as stale.
         */
        fun clear() {
            at = 0L; members = emptyList(); bindGraph = null
            fortuneOverlay = null; dayunOverlay = null; upcomingEvents = emptyList()
        }
    }

    // Family members
    var members by mutableStateOf<List<FamilyMember>>(emptyList())
        internal set
    var isLoading by mutableStateOf(false)
        internal set

    // Add member form
    var isAddingMember by mutableStateOf(false)
        internal set

    // Bind graph
    var bindGraph by mutableStateOf<FamilyBindGraph?>(null)
        internal set
    var graphNotice by mutableStateOf<String?>(null)  // 关系图的非致命提示
        internal set

    // Fortune overlay and dayun overlay
    var fortuneOverlay by mutableStateOf<FortuneOverlayResponse?>(null)
        internal set
    var dayunOverlay by mutableStateOf<FortuneOverlayResponse?>(null)
        internal set

    // Family events
    var upcomingEvents by mutableStateOf<List<FamilyEvent>>(emptyList())
        internal set

    // Error
    var error by mutableStateOf<String?>(null)
        internal set
    var addError by mutableStateOf<String?>(null)
        internal set
    var addMemberSuccess by mutableStateOf(false)
        internal set
    // childId to result
    var childEducationResults by mutableStateOf<Map<Long, ChildEducationResult>>(emptyMap())
        internal set
    var childPurchaseStatusMap by mutableStateOf<Map<Long, ChildPurchaseStatusResponse>>(emptyMap())
        internal set
    /**
     * Holds the memberId of the child whose analysis or result load is in flight, or null when
     * idle. loadEducationResult, analyzeChildEducation and refreshYearly use it as a guard.
     */
    var childEducationLoading by mutableStateOf<Long?>(null)
        internal set
    /**
     * Holds the memberId of the child whose yearly refresh is in flight. analyzeChildEducation and
     * refreshYearly each refuse to start while either this or childEducationLoading is set.
     */
    var yearlyRefreshing by mutableStateOf<Long?>(null)
        internal set
    var childEducationError by mutableStateOf<String?>(null)
        internal set

    /** 积分余额，拉取失败时为 null */
    var pointsBalance by mutableStateOf<Int?>(null)
        internal set

    /** 积分不足拦截态 */
    var insufficientPoints by mutableStateOf<InsufficientPointsInfo?>(null)
        internal set

    /**
     * Set by checkEducationStatus for a whole batch of children and cleared only when that batch's
     * shared countdown reaches zero. While it is true, further batch checks are ignored.
     */
    var checkingEducationStatus by mutableStateOf(false)
        internal set

    /** purchase-status 拉取失败的孩子 id */
    var childStatusFailedIds by mutableStateOf<Set<Long>>(emptySet())
        internal set
    /** 正在单独重试 purchase-status 的孩子 id */
    var childStatusRetryingIds by mutableStateOf<Set<Long>>(emptySet())
        internal set

    var isDeleting by mutableStateOf(false)
        internal set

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
        /**
         * Example: " grand_son " trims to "grand_son", uppercases to "GRAND_SON" and drops
         * underscores to "GRANDSON", which matches. "son-in-law" becomes "SON-IN-LAW" and does not
         * match, because only underscores are removed. An empty relation never matches.
         */
        fun isChildRelation(relation: String): Boolean {
            val r = relation.trim().uppercase().replace("_", "")
            return r in CHILD_RELATIONS
        }
    }

    // 是否已尝试补传本人命盘
    private var selfChartSyncTried = false

    /**
     * Returns early while a visible load is running. A silent refresh leaves isLoading false, so
     * it does not block this guard.
     */
    fun loadMembers(force: Boolean = false) {
        if (isLoading) return
        val now = System.currentTimeMillis()
        // Falls back to "guest" when the token lookup throws or yields no id, so every anonymous
        // session shares one snapshot bucket.
        val ownerId = runCatching { TokenManager.getUserInfo(NetworkClient.getContext())?.id?.toString() }.getOrNull()
            ?: "guest"
        // Switching accounts wipes the cached data before it could be prefilled into another
        // user's screen.
        if (Snapshot.ownerId != ownerId) {
            Snapshot.clear()
            Snapshot.ownerId = ownerId
        }
        // 预填：先用快照秒出，再按窗口静默刷新
        if (members.isEmpty() && Snapshot.members.isNotEmpty()) {
            // Prefills only when the screen holds no members, so in-memory state is never replaced
            // by the snapshot.
            members = Snapshot.members
            bindGraph = Snapshot.bindGraph
            fortuneOverlay = Snapshot.fortuneOverlay
            dayunOverlay = Snapshot.dayunOverlay
            upcomingEvents = Snapshot.upcomingEvents
        }
        // Example: with Snapshot.at = 10_000 and now = 35_000, 25_000 < 30_000, so the cache is
        // fresh and no request is made. At now = 40_000 the difference is 30_000, so it refreshes.
        // force skips this check, and a cleared snapshot (at = 0) is always stale.
        if (!force && members.isNotEmpty() && now - Snapshot.at < FRESH_WINDOW_MS) {
            // Purchase status is fetched only when none is known yet. Existing entries are not
            // refreshed inside the window.
            if (childPurchaseStatusMap.isEmpty()) checkEducationStatus(members)
            // 快照仍新鲜时只补齐缺失的关系图与综合参考
            if (members.isNotEmpty()) {
                if (bindGraph == null) loadBindGraph()
                // Both overlays are requested for the current calendar year.
                if (fortuneOverlay == null) loadFortuneOverlay(Year.now().value)
                if (dayunOverlay == null) loadDayunOverlay(Year.now().value)
            }
            return
        }
        // The spinner shows only when nothing is on screen. With prefilled data the refresh runs
        // silently.
        isLoading = members.isEmpty()
        error = null
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getMembers()
            withContext(Dispatchers.Main) { applyMembersResult(result, this@FamilyViewModel) }
        }
    }

    /** 添加成员并直接填入后端返回的完整成员对象 */
    fun addMember(request: AddFamilyMemberRequest) {
        if (isAddingMember) return   // 重入保护
        isAddingMember = true
        addError = null
        // Resetting the flag first lets the UI observe a fresh false-to-true change for this add.
        addMemberSuccess = false
        viewModelScope.launch(Dispatchers.IO) { addMemberCoroutine(request) }
    }

    fun deleteMember(memberId: Long) {
        // Blocks a second delete until isDeleting is reset.
        if (isDeleting) return
        isDeleting = true
        viewModelScope.launch(Dispatchers.IO) { deleteMemberCoroutine(memberId) }
    }

    /** 清除添加成功标记 */
    fun clearAddMemberSuccess() { addMemberSuccess = false; addError = null }

    /** 加载家庭关系图 */
    fun loadBindGraph() {
        // Uses the ids of the members currently on screen. It does nothing when the list is empty,
        // so it only helps after members are loaded.
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) { fetchBindGraph(ids) }
    }

    /**
     * 确保本人命盘已补传到后端，供关系图使用。
     * 只尝试一次；失败不阻断。
     */
    internal fun syncSelfChartToServerOnce() {
        // The flag is set before the context, profile and birth date are checked. A missing
        // prerequisite therefore still uses up the single attempt for this ViewModel instance.
        if (selfChartSyncTried) return
        selfChartSyncTried = true
        val context = runCatching { NetworkClient.getContext() }.getOrNull() ?: return
        val profile = UserProfileManager.loadProfile(context) ?: return
        val birthDate = profile.birthDate ?: return
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception is swallowed; a successful write reloads the graph and overlays.
            runCatching { syncSelfChartToServer(context, profile, birthDate, this@FamilyViewModel) }
        }
    }

    /** 加载指定年份的运势叠加（综合参考） */
    fun loadFortuneOverlay(year: Int) {
        // Like loadBindGraph, this does nothing until members are present, and it sends every
        // member's id along with the chosen year.
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) { fetchFortuneOverlay(ids, year, this@FamilyViewModel) }
    }

    fun loadDayunOverlay(year: Int) {
        val ids = members.map { it.memberId }
        if (ids.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) { fetchDayunOverlay(ids, year) }
    }

    /**
     * Has no reentry guard, so each call sends another request.
     */
    fun loadUpcomingEvents() {
        viewModelScope.launch(Dispatchers.IO) {
            val result = FamilyApiService.getUpcomingEvents()
            withContext(Dispatchers.Main) { applyUpcomingEvents(result, this@FamilyViewModel) }
        }
    }

    /**
     * 检查所有子女的报告购买状态，结果写入 [childPurchaseStatusMap]。
     * 单个孩子失败不置全局 error。
     */
    internal fun checkEducationStatus(memberList: List<FamilyMember>) {
        // Example: with three children, one lacking a birthDate, the counter starts at 3 and drops
        // to 2 in the loop. Each of the two requests then passes the counter to
        // handleEducationStatusDone on Main. If every child lacks a birthDate, the loop itself
        // brings the counter to 0 and clears the flag.
        if (checkingEducationStatus) return
        val children = memberList.filter { isChildRelation(it.relation) }
        if (children.isEmpty()) return

        // The flag is set only after the empty check, so a list without children never leaves it
        // stuck at true.
        checkingEducationStatus = true
        val remaining = AtomicInteger(children.size)

        children.forEach { child ->
            if (child.birthDate == null) {
                // 没有 birthDate 的成员也计入已完成（不发请求，直接递减，不影响结束门）
                if (remaining.decrementAndGet() == 0) checkingEducationStatus = false
                return@forEach
            }
            viewModelScope.launch(Dispatchers.IO) {
                fetchPurchaseStatus(child)
                withContext(Dispatchers.Main) { handleEducationStatusDone(remaining) }
            }
        }
    }

    /** 对单个孩子重试一次 purchase-status */
    fun retryEducationStatus(child: FamilyMember) {
        // The id is added to childStatusRetryingIds before the launch, so repeated taps start only
        // one retry per child. The result goes through onPurchaseStatusResult like a batch check,
        // but this path touches no countdown.
        if (child.birthDate == null) return
        if (childStatusRetryingIds.contains(child.memberId)) return
        childStatusRetryingIds = childStatusRetryingIds + child.memberId
        viewModelScope.launch(Dispatchers.IO) { fetchPurchaseStatus(child) }
    }

    /** 拉取单个孩子的 purchase-status 并写入/清除对应状态位 */
    internal suspend fun fetchPurchaseStatus(child: FamilyMember) {
        val birthDate = child.birthDate ?: return
        // birthTime is cut to "HH:mm", so "08:30:00" becomes "08:30". A missing time is sent as
        // "12:00" and a missing gender as "MALE".
        val result = ChildEducationApiService.checkPurchaseStatus(
            birthDate, child.birthTime?.take(5) ?: "12:00", child.gender ?: "MALE"
        )
        withContext(Dispatchers.Main) { onPurchaseStatusResult(result, child) }
    }

    /** 按 purchase-status 中的 recordId 拉取教育结果 */
    fun loadEducationResult(childMember: FamilyMember) {
        // Needs a recordId from an earlier purchase-status result. Without one it sets a
        // user-facing error and returns before the loading guard.
        val status = childPurchaseStatusMap[childMember.memberId]
        val recordId = status?.recordId ?: run {
            childEducationError = "暂无报告记录，请先进行分析"
            return
        }
        if (childEducationLoading != null) return
        childEducationLoading = childMember.memberId
        childEducationError = null
        viewModelScope.launch(Dispatchers.IO) { fetchEducationResult(recordId, childMember) }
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
        // Returns silently when busy or when no module is selected. A missing birthDate instead
        // sets an error the user can see.
        if (childEducationLoading != null || yearlyRefreshing != null) return
        if (modules.isEmpty()) return  // 至少勾选一项

        val childBd = childMember.birthDate
        if (childBd.isNullOrBlank()) {
            childEducationError = "该成员缺少出生日期，请删除后重新添加并填写"
            return
        }

        val needsParentData = modules.contains("COMPATIBILITY")
        val prevStatus = childPurchaseStatusMap[childMember.memberId]
        // Each parent field is taken from the earlier status when present and falls back to the
        // argument field by field. Example: "1985-03-02T00:00:00" is cut to "1985-03-02", and
        // "07:15:00" to "07:15".
        val bd = prevStatus?.parentBirthDate?.take(10) ?: parentBirthDate
        val bt = prevStatus?.parentBirthTime?.take(5) ?: parentBirthTime
        val gd = prevStatus?.parentGender ?: parentGender

        // Parent data is checked only for COMPATIBILITY. Otherwise blanks are allowed, and orEmpty
        // below passes nulls as "".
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
            analyzeChildEducationCoroutine(
                childBd, childMember, bd.orEmpty(), bt.orEmpty(), gd.orEmpty(), targetYear, modules, needsParentData
            )
        }
    }

    /** 刷新孩子年度运势 */
    fun refreshYearly(childMember: FamilyMember, year: Int) {
        // Uses the same mutual exclusion as analyzeChildEducation. A child without a birthDate is
        // skipped without setting any error.
        if (yearlyRefreshing != null || childEducationLoading != null) return
        val childBd = childMember.birthDate ?: return
        yearlyRefreshing = childMember.memberId
        childEducationError = null
        viewModelScope.launch(Dispatchers.IO) { refreshYearlyEducation(childBd, childMember, year, this@FamilyViewModel) }
    }

    /** 后台拉取积分余额，失败时保持 null */
    fun loadPointsBalance() {
        // The holder is handed to PointsBalanceCapture for getMyAccount, then read on Main by
        // applyPointsBalance. A new ObjectRef's element starts as null, so if nothing is written
        // the balance stays unknown.
        viewModelScope.launch(Dispatchers.IO) {
            val balance = Ref.ObjectRef<Int?>()
            PointsApiService.getMyAccount(PointsBalanceCapture(balance))
            withContext(Dispatchers.Main) { applyPointsBalance(balance, this@FamilyViewModel) }
        }
    }

    /**
     * Clears the general and add-member errors but leaves childEducationError alone. That one is
     * cleared only by clearChildEducationError.
     */
    fun clearError() { error = null; addError = null }
    /**
     * Dismissing the child error also drops the insufficient-points interception, so both prompts
     * close together.
     */
    fun clearChildEducationError() { childEducationError = null; insufficientPoints = null }
}

/*
 * Holds the Compose-observable state for a question-driven analysis screen: the question, a
 * running flag and ritual phase, per-analysis results and errors for bazi, qimen, divination and
 * love/marriage, and save status for three kinds of reading. startDangxiaAnalysis clears prior
 * state and launches one IO coroutine that hands the work to CompletedDangxiaAnalysis under a
 * 30-second limit, falling back to DangxiaTimeoutUpdate or DangxiaErrorUpdate on the main thread.
 * Each save method rejects missing or repeated saves, raises a saving flag and delegates to a
 * same-named top-level function in this package. The nested ResultSnapshot object is process-wide,
 * so init can restore the last results, but only when its owner id matches the current user.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.CombinedSummaryData
import com.evvorio.app.data.DivinationAnalysisData
import com.evvorio.app.data.DivinationCategory
import com.evvorio.app.data.LoveMarriageData
import com.evvorio.app.data.NetworkClient
import com.evvorio.app.data.SemanticAnalyzeResult
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.QimenChart
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class WenshiViewModel : ViewModel() {
    /**
     * The coroutine launched by startDangxiaAnalysis; abort and reset cancel it and drop the
     * reference.
     */
    private var analysisJob: Job? = null
    /**
     * Internal, so other code in this module can assign it; it is cancelled and nulled at the
     * start of each analysis and on abort and reset, so a background love/marriage request never
     * outlives its question.
     */
    internal var loveMarriageJob: Job? = null

    companion object {
        /**
         * Matching is by substring, so the one-character entries such as 恋 and 姻 make any question
         * containing those characters count, and the longer words that contain them add no extra
         * matches.
         */
        private val LOVE_KEYWORDS = listOf(
            "爱情", "感情", "恋爱", "婚姻", "结婚", "对象", "桃花",
            "姻缘", "伴侣", "另一半", "脱单", "恋人", "情感", "喜欢的人",
            "暗恋", "表白", "相亲", "分手", "复合", "离婚",
            "老公", "老婆", "男朋友", "女朋友", "男友", "女友",
            "情侣", "约会", "追求", "婚配", "配偶", "夫妻",
            "恋", "姻", "缘分"
        )

        /**
         * True when at least one keyword occurs anywhere in the question; for example "我什么时候能结婚"
         * matches via 结婚, and an empty question matches nothing.
         */
        fun isLoveRelatedQuestion(question: String): Boolean =
            LOVE_KEYWORDS.any { question.contains(it) }

        fun findMatchingDivinationCategory(
            semanticCategory: String?,
            categories: List<DivinationCategory>?
        ): DivinationCategory? {
            // A null or blank category, or a null or empty list, gives no match instead of letting
            // the blank string match every name.
            if (semanticCategory.isNullOrBlank() || categories.isNullOrEmpty()) return null
            // Matches in either direction and returns the first hit in list order; a category with
            // a null name is skipped. Example: semantic "事业" matches a category named "事业运势", and
            // semantic "事业运势" matches one named "事业".
            return categories.firstOrNull { category ->
                val categoryName = category.categoryName
                categoryName != null && (
                    categoryName.contains(semanticCategory) ||
                        semanticCategory.contains(categoryName)
                    )
            }
        }
    }

    /**
     * Publicly settable so the text field can bind to it; a blank value makes startDangxiaAnalysis
     * do nothing.
     */
    var dangxiaQuestion by mutableStateOf("")
    var isDangxiaCalculating by mutableStateOf(false)
        internal set
    /**
     * Set to 1 when an analysis starts and back to 0 by abort and reset.
     */
    var ritualPhase by mutableIntStateOf(0)
        internal set
    var baziResult by mutableStateOf<SemanticAnalyzeResult?>(null)
        internal set
    var qimenResult by mutableStateOf<SemanticAnalyzeResult?>(null)
        internal set
    var qimenChart by mutableStateOf<QimenChart?>(null)
        internal set
    var baziError by mutableStateOf<String?>(null)
        internal set
    var qimenError by mutableStateOf<String?>(null)
        internal set
    var dangxiaErrorMessage by mutableStateOf<String?>(null)
        internal set
    var isSavingQimen by mutableStateOf(false)
        internal set
    var qimenSaveMessage by mutableStateOf<String?>(null)
        internal set
    var showQimenSavedDialog by mutableStateOf(false)
        internal set
    var isSavingBazi by mutableStateOf(false)
        internal set
    var baziSaveMessage by mutableStateOf<String?>(null)
        internal set
    var showBaziSavedDialog by mutableStateOf(false)
        internal set
    /**
     * These three flags block a second save of the same reading; a new analysis and reset clear
     * them, and init restores them from the snapshot.
     */
    var baziSavedThisSession by mutableStateOf(false)
        internal set
    var qimenSavedThisSession by mutableStateOf(false)
        internal set
    var loveSavedThisSession by mutableStateOf(false)
        internal set
    var isSavingLove by mutableStateOf(false)
        internal set
    var loveSaveMessage by mutableStateOf<String?>(null)
        internal set
    var showLoveSavedDialog by mutableStateOf(false)
        internal set
    var divinationData by mutableStateOf<DivinationAnalysisData?>(null)
        internal set
    var divinationError by mutableStateOf<String?>(null)
        internal set
    var matchedCategory by mutableStateOf<DivinationCategory?>(null)
        internal set
    var loveMarriageData by mutableStateOf<LoveMarriageData?>(null)
        internal set
    var loveMarriageError by mutableStateOf<String?>(null)
        internal set
    var loveMarriageLoading by mutableStateOf(false)
        internal set
    var combinedSummary by mutableStateOf<CombinedSummaryData?>(null)
        internal set
    /**
     * Captured in the Asia/Shanghai zone when an analysis starts, whatever the device time zone.
     */
    var ritualStartTimestamp by mutableStateOf<java.time.LocalDateTime?>(null)
        private set
    /**
     * Tab 1 is the default, and both a new analysis and reset return to it.
     */
    var selectedResultTab by mutableIntStateOf(1)
        private set
    /**
     * True while calculating or once any result or top-level error exists; divinationError and
     * loveMarriageError do not count on their own.
     */
    val hasResults: Boolean
        get() = isDangxiaCalculating || baziResult != null || qimenResult != null ||
                divinationData != null || loveMarriageData != null || loveMarriageLoading ||
                baziError != null || qimenError != null || dangxiaErrorMessage != null
    /**
     * Shown while love/marriage data is loading, after it arrives, or after it fails.
     */
    val showLoveTab: Boolean
        get() = loveMarriageLoading || loveMarriageData != null || loveMarriageError != null

    init {
        // Resolve current user ID to verify snapshot ownership
        val currentUserId = runCatching {
            // A thrown exception or a missing user or id both fall back to "guest", so logged-out
            // sessions share one owner id.
            com.evvorio.app.data.TokenManager.getUserInfo(NetworkClient.getContext())?.id?.toString()
        }.getOrNull() ?: "guest"

        // If snapshot belongs to a different user, clear it entirely
        if (ResultSnapshot.ownerId != currentUserId) {
            // ownerId starts null, so the first view model in a process always clears the snapshot
            // and claims it.
            ResultSnapshot.clear()
            ResultSnapshot.ownerId = currentUserId
        }

        // Only a bazi or qimen result makes the snapshot restorable; divination or love data alone
        // is not restored.
        if (ResultSnapshot.hasData) {
            dangxiaQuestion = ResultSnapshot.question
            baziResult = ResultSnapshot.baziResult
            qimenResult = ResultSnapshot.qimenResult
            qimenChart = ResultSnapshot.qimenChart
            divinationData = ResultSnapshot.divinationData
            matchedCategory = ResultSnapshot.matchedCategory
            combinedSummary = ResultSnapshot.combinedSummary
            loveMarriageData = ResultSnapshot.loveMarriageData
            ritualStartTimestamp = ResultSnapshot.ritualStartTimestamp
            baziSavedThisSession = ResultSnapshot.baziSaved
            qimenSavedThisSession = ResultSnapshot.qimenSaved
            loveSavedThisSession = ResultSnapshot.loveSaved
        }
    }

    fun updateQuestion(text: String) {
        dangxiaQuestion = text
    }

    fun selectResultTab(index: Int) {
        selectedResultTab = index
    }

    /**
     * Only the qimen dialog is closed here; the bazi and love dialogs have their own dismiss
     * methods.
     */
    fun dismissSavedDialog() {
        showQimenSavedDialog = false
    }

    fun startDangxiaAnalysis(context: Context, profile: UserProfile?) {
        val birthDate = profile?.birthDate
        // Returns silently on a blank question or while a run is active, so a repeated tap cannot
        // launch a second analysis.
        if (dangxiaQuestion.isBlank() || isDangxiaCalculating) return

        // Cancel any leftover background loveMarriageJob from a previous run
        loveMarriageJob?.cancel()
        loveMarriageJob = null

        // Wipes every result, error and saved flag before launching; the isSaving and dialog flags
        // are left as they are.
        isDangxiaCalculating = true
        ritualPhase = 1
        baziResult = null
        qimenResult = null
        qimenChart = null
        baziError = null
        qimenError = null
        qimenSaveMessage = null
        baziSaveMessage = null
        loveSaveMessage = null
        baziSavedThisSession = false
        qimenSavedThisSession = false
        loveSavedThisSession = false
        divinationData = null
        divinationError = null
        matchedCategory = null
        loveMarriageData = null
        loveMarriageError = null
        loveMarriageLoading = false
        combinedSummary = null
        ritualStartTimestamp = java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Shanghai"))
        selectedResultTab = 1
        dangxiaErrorMessage = null

        // The job is stored so abort and reset can cancel it.
        analysisJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // withTimeoutOrNull returns null only when the 30 s limit expires;
                // runDangxiaCompleted returns a Boolean, so a false result is not null and does
                // not reach the timeout handler.
                val result = withTimeoutOrNull(30_000L) {
                    runDangxiaCompleted(
                        profile = profile,
                        birthDate = birthDate,
                        context = context
                    )
                }

                if (result == null) {
                    AppLogger.d("DangxiaAnalysis: timeout after 30s")
                    withContext(Dispatchers.Main) {
                        dangxiaTimeout()
                    }
                }
            } catch (ce: kotlinx.coroutines.CancellationException) {
                // CancellationException is an Exception, so without this rethrow the cancel from
                // abort or reset would be reported through dangxiaUnexpectedError.
                throw ce
            } catch (e: Exception) {
                AppLogger.d("DangxiaAnalysis: unexpected error - ${e.message}")
                // Error state is updated on the main thread, like the timeout path.
                withContext(Dispatchers.Main) {
                    dangxiaUnexpectedError()
                }
            }
        }
    }

    fun saveQimenChart(context: Context, question: String) {
        val chart = qimenChart
        if (chart == null) {
            // A missing chart is reported through the message before the busy check, so the user
            // learns why nothing happened.
            qimenSaveMessage = "奇门局数据未就绪，无法封存"
            return
        }
        // A save already running or already done this session is ignored without a message; the
        // flag is raised on the calling thread before launch, so a second tap sees it.
        if (isSavingQimen || qimenSavedThisSession) {
            return
        }
        isSavingQimen = true
        qimenSaveMessage = null
        viewModelScope.launch(Dispatchers.IO) {
            persistQimenChart(chart = chart, question = question, context = context)
        }
    }

    fun saveBaziReading(context: Context, question: String) {
        val result = baziResult
        if (result == null) {
            // Same order as the qimen save: report a missing reading first, then ignore busy or
            // already-saved calls.
            baziSaveMessage = "八字解析尚未就绪，无法封存"
            return
        }
        if (isSavingBazi || baziSavedThisSession) {
            return
        }
        isSavingBazi = true
        baziSaveMessage = null
        viewModelScope.launch(Dispatchers.IO) {
            persistBaziReading(baziResult = result, context = context, question = question)
        }
    }

    fun dismissBaziSavedDialog() {
        showBaziSavedDialog = false
    }

    fun saveLoveReading(context: Context, question: String) {
        // Snapshots the current data before launching, so a later change to loveMarriageData does
        // not alter what is saved.
        val data = loveMarriageData
        if (data == null) {
            loveSaveMessage = "姻缘解析尚未就绪，无法封存"
            return
        }
        if (isSavingLove || loveSavedThisSession) {
            return
        }
        isSavingLove = true
        loveSaveMessage = null
        viewModelScope.launch(Dispatchers.IO) {
            persistLoveReading(loveMarrigeData = data, context = context, question = question)
        }
    }

    fun dismissLoveSavedDialog() {
        showLoveSavedDialog = false
    }

    /**
     * Stops both jobs and clears results, but keeps the question, save messages, saved flags,
     * combined summary, timestamp and snapshot, unlike resetDangxiaAnalysis.
     */
    fun abortDangxiaAnalysis() {
        analysisJob?.cancel()
        analysisJob = null
        loveMarriageJob?.cancel()
        loveMarriageJob = null
        isDangxiaCalculating = false
        ritualPhase = 0
        loveMarriageLoading = false
        baziResult = null
        qimenResult = null
        qimenChart = null
        baziError = null
        qimenError = null
        divinationData = null
        divinationError = null
        matchedCategory = null
        loveMarriageData = null
        loveMarriageError = null
        dangxiaErrorMessage = null
    }

    /**
     * Returns every field to its initial value, question included, and also empties the shared
     * snapshot.
     */
    fun resetDangxiaAnalysis() {
        analysisJob?.cancel()
        analysisJob = null
        // Also cancel the background love marriage job
        loveMarriageJob?.cancel()
        loveMarriageJob = null
        isDangxiaCalculating = false
        baziResult = null
        qimenResult = null
        qimenChart = null
        baziError = null
        qimenError = null
        qimenSaveMessage = null
        isSavingQimen = false
        showQimenSavedDialog = false
        isSavingBazi = false
        baziSaveMessage = null
        showBaziSavedDialog = false
        isSavingLove = false
        showLoveSavedDialog = false
        loveSaveMessage = null
        baziSavedThisSession = false
        qimenSavedThisSession = false
        loveSavedThisSession = false
        divinationData = null
        divinationError = null
        matchedCategory = null
        loveMarriageData = null
        loveMarriageError = null
        loveMarriageLoading = false
        combinedSummary = null
        ritualStartTimestamp = null
        dangxiaQuestion = ""
        ritualPhase = 0
        selectedResultTab = 1
        dangxiaErrorMessage = null
        // Clear the in-memory snapshot so re-entering the screen doesn't restore stale data
        ResultSnapshot.clear()
    }

    fun dismissDangxiaError() {
        dangxiaErrorMessage = null
    }

    /** Runs every analysis of one question ([CompletedDangxiaAnalysis]); true once the results are published. */
    private suspend fun runDangxiaCompleted(profile: UserProfile?, birthDate: LocalDate?, context: Context): Boolean =
        coroutineScope { CompletedDangxiaAnalysis(this@WenshiViewModel, profile, birthDate, context).invoke(this) }

    /**
     * Builds a DangxiaTimeoutUpdate for this view model and invokes it; the analysis coroutine
     * calls it on Dispatchers.Main.
     */
    private fun dangxiaTimeout() = DangxiaTimeoutUpdate(this)()

    /**
     * Invoked the same way from the unexpected-error path.
     */
    private fun dangxiaUnexpectedError() = DangxiaErrorUpdate(this)()

    /**
     * The fully qualified name is needed because the member saveQimenChart has the same name, and
     * an unqualified call would resolve to the member.
     */
    private suspend fun persistQimenChart(chart: QimenChart, question: String, context: Context) =
        com.evvorio.app.presentation.ui.screens.wenshi.saveQimenChart(chart, question, this, context)

    /**
     * Qualified for the same reason; the top-level function receives this view model along with
     * the reading.
     */
    private suspend fun persistBaziReading(baziResult: SemanticAnalyzeResult, context: Context, question: String) =
        com.evvorio.app.presentation.ui.screens.wenshi.saveBaziReading(baziResult, context, question, this)

    /**
     * Forwards to the top-level saveLoveReading, which shares its name with the member.
     */
    private suspend fun persistLoveReading(loveMarrigeData: LoveMarriageData, context: Context, question: String) =
        com.evvorio.app.presentation.ui.screens.wenshi.saveLoveReading(loveMarrigeData, context, question, this)

    // ── Result Snapshot (survives ViewModel recreation) ─────────

    internal object ResultSnapshot {
        // Compared with the current user id in init; a mismatch empties the snapshot before
        // anything is restored.
        var ownerId: String? = null // userId that owns this snapshot
        var question: String = ""
        var baziResult: SemanticAnalyzeResult? = null
        var qimenResult: SemanticAnalyzeResult? = null
        var qimenChart: QimenChart? = null
        var divinationData: DivinationAnalysisData? = null
        var matchedCategory: DivinationCategory? = null
        var combinedSummary: CombinedSummaryData? = null
        var loveMarriageData: LoveMarriageData? = null
        var ritualStartTimestamp: java.time.LocalDateTime? = null
        var baziSaved: Boolean = false
        var qimenSaved: Boolean = false
        var loveSaved: Boolean = false

        // Mirrors the restore condition in init: only a bazi or qimen result counts as data.
        val hasData: Boolean get() = baziResult != null || qimenResult != null

        // Leaves ownerId untouched, so after a reset the snapshot stays assigned to the same user.
        fun clear() {
            question = ""
            baziResult = null
            qimenResult = null
            qimenChart = null
            divinationData = null
            matchedCategory = null
            combinedSummary = null
            loveMarriageData = null
            ritualStartTimestamp = null
            baziSaved = false
            qimenSaved = false
            loveSaved = false
        }
    }
}

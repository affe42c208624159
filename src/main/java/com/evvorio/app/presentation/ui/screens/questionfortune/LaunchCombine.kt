/*
 * Combines the upper trigram, lower trigram and moving-yao results held in Compose state into one
 * complete hexagram, once all three are present. Calling the object checks those three states and
 * launches a coroutine that builds the hexagram on the IO dispatcher and turns it into an
 * IChingHexagram for the screen. On success it also records a shake for the cooldown and, when
 * there is a moving line, works out the yao progress. The main result and the progress step each
 * have their own loading and error states.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.CompleteHexagramData
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.data.MovingYaoData
import com.evvorio.app.data.TrigramData
import com.evvorio.app.data.YaoProgressData
import com.evvorio.app.data.YiguaCooldownManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds MutableState references rather than plain values, so each call reads the current inputs
 * and writes results where the screen observes them. Implementing () -> Unit lets the object be
 * passed as a no-argument callback.
 */
internal class LaunchCombine(private val coroutineScope: CoroutineScope, private var upperTrigramResult: MutableState<TrigramData?>, private var lowerTrigramResult: MutableState<TrigramData?>, private var movingYaoResult: MutableState<MovingYaoData?>, private var isApiLoading: MutableState<Boolean>, private var apiError: MutableState<String?>, private val context: Context, private var completeHexagramResult: MutableState<CompleteHexagramData?>,private var currentHexagram : MutableState<IChingHexagram?>,private var questionText : MutableState<String>, private var cooldownTick : MutableIntState, private var yaoProgressLoading : MutableState<Boolean>, private var yaoProgressError: MutableState<String?>, private var yaoProgressData : MutableState<YaoProgressData?>)
    : () -> Unit {

    override fun invoke() = launchIfReady()

    fun launchIfReady() {
        val up = upperTrigramResult.value
        val low = lowerTrigramResult.value
        val mov = movingYaoResult.value
        // If any input is still null, nothing is launched and no loading or error state changes.
        // The values are captured before launching, so later edits to the inputs do not affect a
        // run already started.
        if (up == null || low == null || mov == null) return
        coroutineScope.launch {
            isApiLoading.value = true
            apiError.value = null
            try {
                val result = withContext(Dispatchers.IO) {
                    buildCompleteHexagram(up, low, mov)
                }
                if (result.isSuccess) {
                    val ch = result.getOrThrow()
                    completeHexagramResult.value = ch
                    // Whether each line is yang comes from the two trigrams, while each line's
                    // text and xiang come from the response.
                    val yaos = generateYaoFromTrigrams(ch.hexagram.upperTrigram, ch.hexagram.lowerTrigram)
                    // Matching is by position. A position missing from the response gets empty
                    // text and xiang. If two entries share a position, associateBy keeps the last
                    // one.
                    val yaoLineMap = ch.hexagram.yao.associateBy { it.position }
                    val yaoList = yaos.map { y ->
                        val x = yaoLineMap[y.position]
                        Yao(
                            position = y.position,
                            isYang = y.isYang,
                            text = x?.text ?: "",
                            xiang = x?.xiang ?: ""
                        )
                    }
                    currentHexagram.value = IChingHexagram(
                        number = ch.hexagram.number,
                        name = ch.hexagram.name,
                        upperTrigram = ch.hexagram.upperTrigram,
                        lowerTrigram = ch.hexagram.lowerTrigram,
                        tuan = ch.hexagram.tuan,
                        xiang = ch.hexagram.xiang,
                        yao = yaoList,
                        judgment = ch.hexagram.judgment
                    )
                    // 易卦合成成功后记录一次摇卦，并传入当前问题文字
                    YiguaCooldownManager.recordShake(context, questionText.value)
                    // Incrementing the tick changes observed state so that cooldown readers
                    // recompose. This is reached only after a successful combine.
                    cooldownTick.intValue++

                    // 解析出动爻(movingYaoPosition 非空)时,
                    // 调用 buildYaoProgress 把本卦→变卦的爻流转算出来存入状态;
                    // 没有动爻就跳过这步,yaoProgressData 保持不变。
                    val benGua = ch.hexagram.number
                    val movingPosition = ch.movingYaoPosition
                    if (movingPosition != null) {
                        yaoProgressLoading.value = true
                        yaoProgressError.value = null
                        // The category is taken from the question text as it is at this moment,
                        // not when the run started.
                        val category = classifyQuestionToFortune(questionText.value)
                        try {
                            val progressResult = withContext(Dispatchers.IO) {
                                buildYaoProgress(
                                    benGua = benGua,
                                    movingYaoPosition = movingPosition,
                                    jing = category
                                )
                            }
                            // 成功则存入流转数据，失败则写入中文错误文案
                            if (progressResult.isSuccess) {
                                val progress = progressResult.getOrThrow()
                                yaoProgressData.value = progress
                            }

                            // On failure, the message, or the fallback text if there is none, goes
                            // to yaoProgressError. yaoProgressData is not cleared, so earlier
                            // progress data stays in place.
                            val failure = progressResult.exceptionOrNull()
                            if (failure != null) {
                                yaoProgressError.value = failure.message ?: "数据暂时读不出来，请稍后重试"
                            }
                        } catch (e: Exception) {
                            // 异常只记入动爻流转的错误，不影响已得出的本卦结果
                            yaoProgressError.value = ErrorCopy.network(e)
                        } finally {
                            yaoProgressLoading.value = false
                        }
                    }
                } else {
                    // A failed result sets only apiError, and the hexagram, cooldown and progress
                    // steps are all skipped.
                    apiError.value = result.exceptionOrNull()?.message ?: "服务暂时不可用，请稍后重试"
                }
            } catch (e: Exception) {
                apiError.value = ErrorCopy.network(e)
            } finally {
                // Runs on every path, including exceptions, so the loading flag is always cleared
                // after an attempt.
                isApiLoading.value = false
            }
        }
    }
}

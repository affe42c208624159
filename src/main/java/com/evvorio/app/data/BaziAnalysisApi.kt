package com.evvorio.app.data

import com.evvorio.app.domain.model.BaziPatternRequest
import com.evvorio.app.domain.model.ChildrenStarRequest
import com.evvorio.app.domain.model.DayunWealthPowerRequest
import com.evvorio.app.domain.model.DiaohouRequest
import com.evvorio.app.domain.model.DynamicBaziRequest
import com.evvorio.app.domain.model.FemaleTenStemPoetryRequest
import com.evvorio.app.domain.model.LiuyueConflictRequest
import com.evvorio.app.domain.model.MotherBondRequest
import com.evvorio.app.domain.model.SpouseStarRequest
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.URLEncoder
import java.time.LocalDate
import java.time.LocalTime

/**
 * The Bazi screen's analysis calls: each posts its request as JSON (or asks with the birth as query
 * parameters) under `/api/v1/bazi/` and returns the response unread, so the caller tells HTTP, business and parse failures apart and
 * closes it. Network failures surface as the IOException of `execute()`.
 */
object BaziAnalysisApi {
    private val gson = Gson()
    private val jsonMediaType = "application/json".toMediaType()

    fun pattern(request: BaziPatternRequest): Response = post("pattern", request)

    fun diaohou(request: DiaohouRequest): Response = post("diaohou", request)

    fun spouseStar(request: SpouseStarRequest): Response = post("spouse-star", request)

    fun motherBond(request: MotherBondRequest): Response = post("mother-bond", request)

    fun childrenStar(request: ChildrenStarRequest): Response = post("children-star", request)

    fun dayunWealthPower(request: DayunWealthPowerRequest): Response = post("dayun-wealth-power", request)

    fun dynamicBazi(request: DynamicBaziRequest): Response = post("dynamic", request)

    fun liuyueConflict(request: LiuyueConflictRequest): Response = post("liuyue-conflict", request)

    fun femaleTenStemPoetry(request: FemaleTenStemPoetryRequest): Response =
        post("female-ten-stem-poetry", request)

    /** GET /bazi/sanhehui/pillar: the three-harmony and three-meeting matches over the luck cycles. */
    fun sanHeHui(date: LocalDate, time: LocalTime): Response = get("sanhehui/pillar", date, time)

    /** GET /bazi/shensha: the shen-sha timeline over the luck cycles. */
    fun shenSha(date: LocalDate, time: LocalTime): Response = get("shensha", date, time)

    /** GET /bazi/xingchonghehai: the punishments, clashes, combinations and harms over the luck cycles. */
    fun xingChongHeHai(date: LocalDate, time: LocalTime): Response = get("xingchonghehai", date, time)

    /** GET /bazi/calculate: the server's chart (shen-sha map, luck-cycle shen-sha) for a birth. */
    fun calculate(date: LocalDate, time: LocalTime, gender: String, location: String?): Response =
        get("calculate", date, time, "&gender=$gender" + (location?.let { "&location=${URLEncoder.encode(it, "UTF-8")}" } ?: ""))

    private fun get(path: String, date: LocalDate, time: LocalTime, extra: String = ""): Response {
        val url = "${AppConfig.API_BASE_URL}/api/v1/bazi/$path?year=${date.year}&month=${date.monthValue}" +
            "&day=${date.dayOfMonth}&hour=${time.hour}&minute=${time.minute}$extra"
        return NetworkClient.client.newCall(Request.Builder().url(url).get().build()).execute()
    }

    private fun post(path: String, request: Any): Response {
        val httpRequest = Request.Builder()
            .url("${AppConfig.API_BASE_URL}/api/v1/bazi/$path")
            .post(gson.toJson(request).toRequestBody(jsonMediaType))
            .build()
        return NetworkClient.client.newCall(httpRequest).execute()
    }
}

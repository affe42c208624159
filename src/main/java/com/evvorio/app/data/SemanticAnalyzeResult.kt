/*
 * Turns a loosely typed SemanticData, whose interpretation fields are Gson JSON elements, into one
 * flat result that can hold either a bazi or a qimen reading alongside guidance and match
 * metadata. fromSemanticData is the entry point: it parses the bazi element first, then inspects
 * focusedInterpretation to choose qimen, bazi or raw text. getMainText later picks the display
 * text from whatever got filled. Parse errors become null fields rather than exceptions.
 */
package com.evvorio.app.data

import com.google.gson.Gson

/**
 * 用于传递语义匹配结果的统一数据类，兼容八字与奇门。
 */
data class SemanticAnalyzeResult(
    val category: String? = null,
    val focusedInterpretation: String? = null,  // 聚焦解读文本
    val baziInterpretation: BaziFocusedInterpretation? = null,
    val qimenInterpretation: QimenFocusedInterpretation? = null,
    val baziGuidance: BaziGuidance? = null,
    val guidance: String? = null,  // 从qimenGuidance中提取的解读指引
    val advice: String? = null,            // 建议
    val luckyDirection: String? = null,    // 有利方向
    val luckyElement: String? = null,      // 有利元素
    val doorReason: String? = null,        // 门选择原因
    val starReason: String? = null,        // 星选择原因
    val keyPositions: List<String>? = null, // 关键宫位
    val suitable: String? = null,          // 适宜
    val avoid: String? = null,             // 忌
    val matchedKeywords: List<String>? = null, // 匹配的关键词列表
    val matchMethod: String? = null,       // 匹配方式
    val confidence: Double? = null         // 置信度
) {
    /**
     * 将结果转换为用于展示的主文本。
     */
    fun getMainText(): String {
        // Priority order: plain focused text, then the bazi interpretation guide, the bazi
        // guidance guide, the qimen guide, and finally the qimen guidance text. For example, with
        // no focused text and a parsed bazi guide, the bazi guide is returned. If every source is
        // null, an empty string is returned.
        return focusedInterpretation
            ?: baziInterpretation?.interpretationGuide
            ?: baziGuidance?.interpretationGuide
            ?: qimenInterpretation?.interpretationGuide
            ?: guidance
            ?: ""
    }

    companion object {
        /**
         * A single Gson instance is shared by every fromSemanticData call.
         */
        private val gson = Gson()

        fun fromSemanticData(data: SemanticData): SemanticAnalyzeResult {
            val category = data.semanticResult?.category
            val fromGuidance = data.qimenGuidance?.interpretationGuide

            // Declared var because the focusedInterpretation branch below may fill it. Only JSON
            // objects are parsed, and any parse exception yields null.
            var baziInterpretation: BaziFocusedInterpretation? = data.baziFocusedInterpretation
                ?.takeIf { it.isJsonObject }
                ?.let {
                    try {
                        gson.fromJson(it, BaziFocusedInterpretation::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }

            var qimenInterpretation: QimenFocusedInterpretation? = null
            var focusedInterpretationText: String? = null
            // Primitives become text and objects are told apart by their keys. JSON arrays and
            // JSON null are ignored.
            data.focusedInterpretation?.let { element ->
                when {
                    element.isJsonPrimitive -> focusedInterpretationText = element.asString
                    element.isJsonObject -> {
                        val obj = element.asJsonObject
                        // matchedPalaces is checked first, so an object holding both keys is
                        // parsed as qimen. The bazi fallback runs only when no bazi result exists
                        // yet.
                        if (obj.has("matchedPalaces")) {
                            qimenInterpretation = try {
                                gson.fromJson(element, QimenFocusedInterpretation::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        } else if (baziInterpretation == null && obj.has("primaryTenGod")) {
                            // fall back to parse bazi if not already done
                            baziInterpretation = try {
                                gson.fromJson(element, BaziFocusedInterpretation::class.java)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        // If parsing failed or no marker key matched, the raw JSON string is kept
                        // so there is still text to show. An unmarked object is dropped when
                        // baziInterpretation was already set from the other field.
                        if (qimenInterpretation == null && baziInterpretation == null) {
                            // treat as text fallback
                            focusedInterpretationText = element.toString()
                        }
                    }
                }
            }

            // advice, luckyDirection and luckyElement are always null on this path.
            return SemanticAnalyzeResult(
                category = category,
                focusedInterpretation = focusedInterpretationText,
                baziInterpretation = baziInterpretation,
                qimenInterpretation = qimenInterpretation,
                baziGuidance = data.baziGuidance,
                guidance = fromGuidance,
                advice = null,
                luckyDirection = null,
                luckyElement = null,
                doorReason = data.qimenGuidance?.doorReason,
                starReason = data.qimenGuidance?.starReason,
                keyPositions = data.qimenGuidance?.keyPositions,
                suitable = data.qimenGuidance?.suitable,
                avoid = data.qimenGuidance?.avoid,
                matchedKeywords = data.semanticResult?.matchedKeywords,
                matchMethod = data.semanticResult?.matchMethod,
                confidence = data.semanticResult?.confidence
            )
        }
    }
}

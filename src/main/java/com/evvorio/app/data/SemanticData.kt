/*
 * Groups an optional semantic result, raw Gson JSON trees for interpretations and charts, and
 * typed guidance objects; every field is nullable.
 */
package com.evvorio.app.data

import com.google.gson.JsonElement

data class SemanticData(
    val semanticResult: SemanticResult?,
    val focusedInterpretation: JsonElement?,
    val baziFocusedInterpretation: JsonElement? = null,
    val baziChart: JsonElement?,
    val baziGuidance: BaziGuidance?,
    val qimenChart: JsonElement?,
    val qimenGuidance: QimenGuidance?
)

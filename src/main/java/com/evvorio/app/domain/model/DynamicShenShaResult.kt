/*
 * Carries nullable shensha match counts, an overall total and one per star category, plus optional
 * per-dayun statistics.
 */
package com.evvorio.app.domain.model

data class DynamicShenShaResult(
    val totalMatches: Int?,
    val taohuaTotal: Int?,
    val tianyiTotal: Int?,
    /** 月德吉星总次数 */
    val yuedeTotal: Int?,
    /** 天德吉星总次数 */
    val tiandeTotal: Int?,
    /** 驿马总次数 */
    val yimaTotal: Int?,
    /** 文昌吉星总次数 */
    val wenchangTotal: Int?,
    /** 可选：按大运分组统计 */
    val dayunStats: List<DynamicShenShaDayunStat>?
)

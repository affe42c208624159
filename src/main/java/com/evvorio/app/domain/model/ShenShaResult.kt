package com.evvorio.app.domain.model

/**
 * 神煞查询结果 (ShenShaResult)
 *
 * 区分贵人神煞和凶星神煞。
 *
 * @property shens 贵人神煞列表
 * @property shas 凶星神煞列表
 * @property all 全部神煞列表
 * @property shenShaMap 神煞地图数据
 */
data class ShenShaResult(
    val shens: List<ShenSha>,
    val shas: List<ShenSha>,
    val all: List<ShenSha>,
    val shenShaMap: List<ShenSha> = emptyList()
) {
    /**
     * Ties count as balanced, including when both shens and shas are empty.
     */
    val isBalanced: Boolean get() = shens.size >= shas.size
    /**
     * Counts use only shens and shas; all is never consulted.
     */
    val auspiciousCount: Int get() = shens.size
    val inauspiciousCount: Int get() = shas.size
}

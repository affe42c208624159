/*
 * Maps the four module codes to prices, labels and accent colours, and works out what a purchase
 * costs from the unlocked modules and the points already spent. unlockedOf feeds both lockedOf and
 * priceOf. When a purchase would complete the set, priceOf charges the remaining full-price gap
 * instead of summing module prices.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.ui.graphics.Color
import com.evvorio.app.data.ChildPurchaseStatusResponse
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 孩子教育陪伴四大模块的显示元数据与定价。
 *
 * 价格口径：
 *   - 单独购买模块：个性 80 / 天赋 120 / 合盘 150 / 流年 60
 *   - 补齐全部模块时整本价 = 350 - totalPointsConsumed（不低于 0）
 */
object ChildEducationModules {

    const val PERSONALITY = "PERSONALITY"
    const val TALENT = "TALENT"
    const val COMPATIBILITY = "COMPATIBILITY"
    const val YEARLY = "YEARLY"

    const val FULL_PRICE = 350
    val ALL = listOf(PERSONALITY, TALENT, COMPATIBILITY, YEARLY)

    /**
     * Unknown codes cost 0, so they add nothing to a sum.
     */
    fun price(code: String): Int = when (code) {
        PERSONALITY -> 80
        TALENT -> 120
        COMPATIBILITY -> 150
        YEARLY -> 60
        else -> 0
    }

    fun label(code: String): String = when (code) {
        PERSONALITY -> "先天性格底色"
        TALENT -> "天赋潜能与兴趣引导"
        COMPATIBILITY -> "亲子契合度与沟通指南"
        YEARLY -> "流年运势与关键节点"
        else -> code
    }

    /** 左侧彩色竖条用的 accent 色 */
    fun accent(code: String, colors: InkWashColors): Color = when (code) {
        PERSONALITY -> colors.elementWood
        TALENT -> colors.info
        COMPATIBILITY -> colors.bronze
        YEARLY -> colors.cinnabar
        else -> colors.bronze
    }

    /**
     * A null status or a null list gives an empty list, and codes outside ALL are dropped.
     */
    fun unlockedOf(status: ChildPurchaseStatusResponse?): List<String> =
        status?.unlockedModules?.filter { it in ALL } ?: emptyList()

    fun lockedOf(status: ChildPurchaseStatusResponse?): List<String> =
        ALL - unlockedOf(status).toSet()

    /** 距整本差多少积分解锁 */
    fun remainingToAll(status: ChildPurchaseStatusResponse?): Int =
        (FULL_PRICE - (status?.totalPointsConsumed ?: 0)).coerceAtLeast(0)

    /**
     * 给定模块组合下，本次实际要付的积分。
     *   - 已解锁的模块直接跳过；
     *   - 若要购买的集合恰好覆盖剩余全部模块，按"升级到整本"逻辑走（实际付差额）；
     *   - 否则按单独模块定价之和计。
     */
    fun priceOf(modules: List<String>, status: ChildPurchaseStatusResponse?): Int {
        val already = unlockedOf(status).toSet()
        val toBuy = modules.filterNot { it in already }
        if (toBuy.isEmpty()) return 0
        // Example: with PERSONALITY and TALENT unlocked and 200 points consumed, buying
        // COMPATIBILITY and YEARLY completes the set, so it costs 350 - 200 = 150 instead of 150 +
        // 60 = 210.
        val resultAll = (already + toBuy).size == ALL.size
        return if (resultAll) {
            remainingToAll(status)
        } else {
            toBuy.sumOf { price(it) }
        }
    }
}

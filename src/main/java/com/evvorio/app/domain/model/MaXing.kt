/*
 * Maps day branch indices to four constants, each carrying a position.
 */
package com.evvorio.app.domain.model

enum class MaXing(val position: Int) {
    SHEN(2),
    YIN(10),
    HAI(8),
    SI(4);

    companion object {
        /**
         * Indices with equal remainder mod 4 share a result, so 5 gives HAI; any value outside 0
         * to 11 falls back to SHEN.
         */
        fun fromDayBranch(dayBranchIndex: Int): MaXing {
            return when (dayBranchIndex) {
                0, 4, 8 -> YIN
                1, 5, 9 -> HAI
                2, 6, 10 -> SHEN
                3, 7, 11 -> SI
                else -> SHEN
            }
        }
    }
}

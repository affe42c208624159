/*
 * Compares two items, each cast to ShenShaTimelineMatch, by age in ascending order via
 * compareValues.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.ShenShaTimelineMatch

/**
 * 神煞age比较器
 */
internal class ShenShaAgeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ShenShaTimelineMatch).age, (b as ShenShaTimelineMatch).age)
}

/*
 * Groups TenGod values under themselves as keys, so Grouping operations such as eachCount tally
 * how often each TenGod occurs.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.enums.TenGod
import kotlin.collections.Grouping

/**
 * 十神分组 - keyOf
 */
internal class TenGodsGrouping(
    private val source: Iterable<TenGod>,
) : Grouping<TenGod, TenGod> {
    override fun sourceIterator(): Iterator<TenGod> = source.iterator()
    override fun keyOf(element: TenGod): TenGod = element
}

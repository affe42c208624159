/*
 * Sorts YongshenSuggestion items by ascending priority. Casting any other element type throws
 * ClassCastException.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import com.evvorio.app.domain.model.YongshenSuggestion

class PatternCardSortComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as YongshenSuggestion).priority, (o2 as YongshenSuggestion).priority)
    }
}

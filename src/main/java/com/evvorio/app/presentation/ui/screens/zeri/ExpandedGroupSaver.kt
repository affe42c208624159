/*
 * Saves which group is expanded as a String: the group's name, or an empty string when no group is
 * expanded.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.saveable.SaverScope

import kotlin.jvm.internal.Lambda

internal object ExpandedGroupSaver : Lambda<String>(2), Function2<SaverScope, ClashGroup?, String> {
    override fun invoke(scope: SaverScope, value: ClashGroup?): String = value?.name.orEmpty()
}

/*
 * A route-argument builder that marks the argument nullable with a null default, so callers may
 * omit it.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.navigation.NavArgumentBuilder

object NullableArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(argument: NavArgumentBuilder) {
        argument.nullable = true
        argument.defaultValue = null
    }
}

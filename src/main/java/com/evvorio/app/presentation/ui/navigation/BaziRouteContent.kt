/*
 * Renders the bazi destination by reading the optional recordJson argument from the back stack
 * entry, decoding it into a History record, and passing it to BaziScreen along with callbacks for
 * back, history and login.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.data.HistoryRecord
import com.evvorio.app.presentation.ui.screens.bazi.BaziScreen

class BaziRouteContent(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the arguments bundle or the key is missing, this is null, so the screen opens without
        // a preset record.
        val recordJson = backStackEntry.arguments?.getString("recordJson")
        // The safe call means decodeRecordJson runs only when a string is present. Otherwise
        // initialRecord stays null.
        val initialRecord: HistoryRecord? = recordJson?.decodeRecordJson()

        // History and login are pushed on top of bazi rather than replacing it, so popping from
        // either one returns here.
        BaziScreen(
            onBack = { navController.popBackStack() },
            onNavigateToHistory = {
                navController.navigate(Screen.History.route)
            },
            initialRecord = initialRecord,
            onInitialRecordConsumed = {
                navController.previousBackStackEntry?.arguments?.clear()
            },
            onRequestLogin = { navController.navigate(Screen.Login.route) }
        )
    }
}

/** The optional recordJson argument of the bazi destination: a History record to open. */
fun recordJsonArgument(): NavArgumentBuilder.() -> Unit = NullableArgument

/** The content of the bazi destination. */
@Composable
fun AnimatedContentScope.baziContent(navController: NavHostController) =
    BaziRouteContent(navController)(this, currentNavEntry())

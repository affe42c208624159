/*
 * Renders the Qimen screen for its navigation destination. It reads the optional recordJson
 * argument from the back-stack entry and decodes it into the screen's inputRecord.
 * qimenRecordJsonArgument supplies NullableArgument as that argument's builder, so the route also
 * opens without a record.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.evvorio.app.presentation.ui.screens.qimen.QimenScreen
import androidx.navigation.NavArgumentBuilder

class QimenDestination(private val navController: NavHostController) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val recordJsonStr = backStackEntry.arguments?.getString("recordJson")
        // If the bundle or argument is missing, the safe calls skip decodeRecordJson, and the
        // screen receives a null record.
        val record = recordJsonStr?.decodeRecordJson()
        QimenScreen(
            onBack = { navController.popBackStack() },
            onNavigateToHistory = { navController.navigate(Screen.History.route) },
            inputRecord = record
        )
    }
}

/** The content of the qimen destination. */
@Composable
fun AnimatedContentScope.qimenContent(navController: NavHostController) =
    with(QimenDestination(navController)) { invoke(currentNavEntry()) }

/** The optional recordJson argument of the qimen route: a QIMEN record from History, or null. */
fun qimenRecordJsonArgument(): NavArgumentBuilder.() -> Unit = NullableArgument

/*
 * Shows the reading history and turns the user's choices into navigation. Back pops the stack. A
 * picked record's type chooses the screen to open, and Bazi and Qimen records travel along as
 * URL-encoded JSON.
 */
package com.evvorio.app.presentation.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.google.gson.Gson
import com.evvorio.app.data.ReadingType
import com.evvorio.app.presentation.ui.screens.history.HistoryScreen

import java.net.URLEncoder

class HistoryRoute(private val navController: NavHostController) {
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The first callback handles back; the second receives the record the user picked.
        HistoryScreen({ navController.popBackStack() },
            { record ->
                when (record.type) {
                    /**
                     * The record is serialized with Gson and URL-encoded as UTF-8, so characters
                     * such as & or ? in the JSON cannot split the query string. For example, a
                     * space becomes "+" and a quote becomes "%22".
                     */
                    ReadingType.BAZI -> { val json = URLEncoder.encode(Gson().toJson(record), "UTF-8"); navController.navigate("${Screen.Bazi.route}?recordJson=$json") }
                    /**
                     * Qimen records travel to their screen the same way, as the recordJson
                     * argument.
                     */
                    ReadingType.QIMEN -> { val json = URLEncoder.encode(Gson().toJson(record), "UTF-8"); navController.navigate("${Screen.Qimen.route}?recordJson=$json") }
                    /**
                     * Liuren, Fortune and Hehun open their screen without the record's data. Any
                     * other type leaves navigation unchanged.
                     */
                    ReadingType.LIUREN -> navController.navigate(Screen.Liuren.route)
                    ReadingType.FORTUNE -> navController.navigate(Screen.Fortune.route)
                    ReadingType.HEHUN -> navController.navigate(Screen.Hehun.route)
                    else -> Unit
                }
            })
    }
}

/** The content of the history destination. */
@Composable
fun AnimatedContentScope.historyContent(navController: NavHostController) =
    HistoryRoute(navController)(this, currentNavEntry())

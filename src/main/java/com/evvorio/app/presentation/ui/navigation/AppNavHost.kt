/*
 * Builds the app's navigation graph. Each Screen route is mapped to a content composable, and the
 * shared NavHostController is passed to every screen so screens can navigate onward. Screen
 * transitions depend only on the destination being entered: the three tab roots switch instantly,
 * while other screens ink-dissolve forward and slide-dissolve on back. Some routes add optional
 * query arguments. navigateToChatOnce opens a chat only from a resumed screen and otherwise
 * discards the stored session.
 */
package com.evvorio.app.presentation.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.evvorio.app.data.ChatSessionStore
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkWashTransitions

/**
 * Matched by exact string equality against a destination's route template, so only routes with no
 * arguments can appear here.
 */
private val TAB_ROOT_ROUTES = setOf(Screen.Home.route, Screen.Divination.route, Screen.Profile.route)

/**
 * Opens the chat for [sessionId] only while the current entry is resumed;
 * otherwise the pending session is dropped from the store.
 */
internal fun NavHostController.navigateToChatOnce(sessionId: String) {
    // Comparing to true makes a null entry or missing lifecycle count as not resumed, so the
    // stored session is removed in that case too.
    if (currentBackStackEntry?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.RESUMED) == true) {
        navigate(Screen.DivinationChat.createRoute(sessionId))
    } else {
        ChatSessionStore.remove(sessionId)
    }
}

@Composable
fun AppNavHost(
    navController: NavHostController,
    startDestination: String = Screen.Home.route,
    unreadCount: Int = 0,
) {
    // Every transition checks targetState, the destination being entered. Popping from Bazi back
    // to Home picks None for both pop-enter and pop-exit, so both screens switch instantly. Going
    // from Home to Bazi uses the ink-dissolve pair.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        enterTransition = {
            if (targetState.destination.route in TAB_ROOT_ROUTES) EnterTransition.None
            else InkWashTransitions.inkDissolveEnter()
        },
        exitTransition = {
            if (targetState.destination.route in TAB_ROOT_ROUTES) ExitTransition.None
            else InkWashTransitions.inkDissolveExit()
        },
        popEnterTransition = {
            if (targetState.destination.route in TAB_ROOT_ROUTES) EnterTransition.None
            else InkWashTransitions.slideDissolvePopEnter()
        },
        popExitTransition = {
            if (targetState.destination.route in TAB_ROOT_ROUTES) ExitTransition.None
            else InkWashTransitions.slideDissolvePopExit()
        },
    ) {

        composable(Screen.Home.route) {
            val context = LocalContext.current
            // homeContent also gets the unread count. The trailing lambda runs on Bazi entry and
            // reads the login state at call time, using the context captured during composition.
            homeContent(unreadCount, navController) {
                // Bazi requires a signed-in user
                if (TokenManager.isLoggedIn(context)) {
                    navController.navigate(Screen.Bazi.route)
                } else {
                    navController.navigate(Screen.Login.route)
                }
            }
        }

        // The registered pattern carries a recordJson query parameter, so a caller can reopen Bazi
        // with a saved record appended as a query string. Plain Screen.Bazi.route, used from Home,
        // carries none.
        composable(
            "${Screen.Bazi.route}?recordJson={recordJson}",
            arguments = listOf(navArgument("recordJson", recordJsonArgument())),
        ) { baziContent(navController) }

        // Qimen uses the same query pattern, but its argument options come from a separate
        // builder, qimenRecordJsonArgument.
        composable(
            "${Screen.Qimen.route}?recordJson={recordJson}",
            arguments = listOf(navArgument("recordJson", qimenRecordJsonArgument())),
        ) { qimenContent(navController) }

        composable(Screen.Liuren.route) { liurenContent(navController) }

        composable(Screen.Fortune.route) { fortuneContent(navController) }

        composable(Screen.Zeri.route) { zeriContent(navController) }

        composable(Screen.Hehun.route) { hehunContent(navController) }

        composable(Screen.Asterism.route) { asterismContent(navController) }

        composable(
            Screen.XiuDetail.route,
            arguments = listOf(navArgument("xiuName", xiuNameArgument())),
        ) { xiuDetailContent(navController) }

        composable(
            Screen.MoonPhase.route,
            arguments = listOf(navArgument("focusPersonality", focusPersonalityArgument())),
        ) { moonPhaseContent(navController) }

        composable(Screen.Divination.route) { divinationContent(navController) }

        // prefill comes in as a query parameter, so Wenshi can be opened from other screens with
        // the value already set.
        composable(
            "${Screen.Wenshi.route}?prefill={prefill}",
            arguments = listOf(navArgument("prefill", prefillArgument())),
        ) { wenshiContent(navController) }

        composable(Screen.StoryFortune.route) { storyFortuneContent(navController) }
        composable(Screen.QuestionFortune.route) { questionFortuneContent(navController) }

        // navigateToChatOnce builds the route for this destination with createRoute, and sessionId
        // is read back from this argument.
        composable(
            Screen.DivinationChat.route,
            arguments = listOf(navArgument("sessionId", sessionIdArgument())),
        ) { divinationChatContent(navController) }

        composable(Screen.Profile.route) { profileContent(navController) }

        // ── Sub-screens ──
        composable(Screen.FamilyDestiny.route) {
            familyDestinyContent(navController)
        }

        composable(Screen.BaziChart.route) {
            baziChartContent(navController)
        }

        composable(Screen.DestinyProfile.route) {
            destinyProfileContent(navController)
        }

        composable(Screen.BirthCelestial.route) {
            birthCelestialContent(navController)
        }

        composable(Screen.History.route) {
            historyContent(navController)
        }

        composable(Screen.Message.route) {
            messageContent(navController)
        }

        composable(Screen.PushPreferences.route) {
            pushPreferencesContent(navController)
        }

        // The detail route is built inline from the Message route. With no arguments list,
        // messageId is parsed as a plain string path argument.
        composable(Screen.Message.route + "/detail/{messageId}") {
            messageDetailContent(navController)
        }

        composable(Screen.Checkin.route) {
            checkinContent(navController)
        }
        composable(Screen.Karma.route) {
            karmaContent(navController)
        }

        // ── Auth ──
        composable(Screen.Login.route) {
            // Login and Register are not tab roots, so they animate in and out with the
            // ink-dissolve transitions.
            loginContent(navController)
        }
        composable(Screen.Register.route) {
            registerContent(navController)
        }
    }
}

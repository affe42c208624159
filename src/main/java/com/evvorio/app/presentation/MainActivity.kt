package com.evvorio.app.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.data.AuthEventManager
import com.evvorio.app.data.ConsentManager
import com.evvorio.app.data.MqttPushManager
import com.evvorio.app.data.NotificationHelper
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushNavigationBus
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserMessageApiService
import com.evvorio.app.presentation.ui.components.InkBottomNav
import com.evvorio.app.presentation.ui.components.InkNavItem
import com.evvorio.app.presentation.ui.components.NotificationPermissionRationaleDialog
import com.evvorio.app.presentation.ui.components.PrivacyConsentGateDialog
import com.evvorio.app.presentation.ui.navigation.AppNavHost
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.TabReselectBus
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The program's start: the privacy consent gate, the notification permission rationale, and the
 * three tabs (首页, 问卦, 我的) over the navigation host. A notification tap arrives as the
 * `messageId` extra and opens that message.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestMessage(intent)
        setContent {
            InkWashTheme {
                MainContent(onDecline = { finish() })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        requestMessage(intent)
    }

    /** Hands the message id of a notification tap to the navigation through [PushNavigationBus]. */
    private fun requestMessage(intent: Intent?) {
        val messageId = intent?.getLongExtra(NotificationHelper.EXTRA_MESSAGE_ID, -1L) ?: -1L
        if (messageId > 0) PushNavigationBus.request(messageId)
    }
}

@Composable
private fun MainContent(onDecline: () -> Unit) {
    val context = LocalContext.current
    var agreed by remember { mutableStateOf(ConsentManager.hasAgreed(context)) }
    if (!agreed) {
        PrivacyConsentGateDialog(
            onAgree = {
                ConsentManager.setAgreed(context)
                agreed = true
            },
            onDecline = onDecline,
        )
        return
    }

    val navController = rememberNavController()
    NotificationPermissionGate()
    val entry by navController.currentBackStackEntryAsState()
    val unreadCount = rememberUnreadCount(entry?.destination?.route)

    // Both wait until AppNavHost has set its graph, which happens after the first composition.
    val graphReady = entry != null
    LaunchedEffect(graphReady) {
        if (graphReady) AuthEventManager.authFailedEvent.collect {
            navController.navigate(Screen.Login.route) { launchSingleTop = true }
        }
    }
    LaunchedEffect(graphReady) {
        if (graphReady) PushNavigationBus.pendingMessageId.collect { id ->
            if (id != null) {
                navController.navigate(Screen.Message.route + "/detail/$id") { launchSingleTop = true }
                PushNavigationBus.consume()
            }
        }
    }

    val selectedIndex = Screen.selectedTabIndex(entry?.destination?.route)
    val icons = listOf(InkIcons.home, InkIcons.divination, InkIcons.profile)
    Scaffold(
        bottomBar = {
            InkBottomNav(
                items = Screen.bottomNavItems.mapIndexed { index, screen ->
                    InkNavItem(
                        label = screen.title,
                        iconRes = icons[index],
                        badgeCount = if (screen == Screen.Profile) unreadCount else 0,
                    )
                },
                selectedIndex = selectedIndex,
                onItemSelected = { index -> selectTab(navController, selectedIndex, index) },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            AppNavHost(navController, Screen.Home.route, unreadCount)
        }
    }
}

/**
 * Reselecting the current tab at its root signals it on [TabReselectBus]; on one of its sub-screens
 * it returns to the root. Another tab shows the screen it kept, or its root. The screens left are
 * kept under the tab they are filed under: those of another tab that lie over 首页 are saved from the
 * first of them, so 首页 does not restore them as its own.
 */
private fun selectTab(navController: NavHostController, selectedIndex: Int, index: Int) {
    val route = Screen.bottomNavItems[index].route
    if (index == selectedIndex && navController.currentDestination?.route == route) {
        TabReselectBus.emit(index)
        return
    }
    val startId = navController.graph.startDestinationId
    val aboveStart = navController.currentBackStack.value.dropWhile { it.destination.id != startId }.getOrNull(1)
    navController.navigate(route) {
        when {
            index == selectedIndex -> popUpTo(startId)
            selectedIndex == 0 || aboveStart == null -> popUpTo(startId) { saveState = true }
            else -> popUpTo(aboveStart.destination.id) {
                inclusive = true
                saveState = true
            }
        }
        launchSingleTop = true
        restoreState = index != selectedIndex
    }
    // A kept stack that ends on a screen of another tab, pushed over this one, gives way to the root.
    if (Screen.selectedTabIndex(navController.currentDestination?.route) != index) navController.popBackStack(route, false)
}

/** Explains, then asks for POST_NOTIFICATIONS where the system needs it and it is not granted. */
@Composable
private fun NotificationPermissionGate() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    val context = LocalContext.current
    val granted = ContextCompat.checkSelfPermission(
        context, Manifest.permission.POST_NOTIFICATIONS
    ) == PackageManager.PERMISSION_GRANTED
    var show by remember { mutableStateOf(!granted) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    if (show) {
        NotificationPermissionRationaleDialog(
            onContinue = {
                show = false
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            },
            onSkip = { show = false },
        )
    }
}

/**
 * Unread push and in-app messages of the signed-in user, read on each resume, whenever the
 * destination [route] changes (messages read or deleted in the app) and whenever MQTT delivers a
 * new message.
 */
@Composable
private fun rememberUnreadCount(route: String?): Int {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var count by remember { mutableIntStateOf(0) }
    val refresh: () -> Unit = {
        scope.launch {
            count = if (!TokenManager.isLoggedIn(context)) 0 else withContext(Dispatchers.IO) {
                var push = 0
                var inApp = 0
                PushApiService.getUnreadCount { push = it }
                UserMessageApiService.getUnreadCount { inApp = it }
                push + inApp
            }
        }
    }
    LifecycleResumeEffect(route) {
        refresh()
        MqttPushManager.setOnMessageReceived { refresh() }
        onPauseOrDispose { MqttPushManager.setOnMessageReceived(null) }
    }
    return count
}

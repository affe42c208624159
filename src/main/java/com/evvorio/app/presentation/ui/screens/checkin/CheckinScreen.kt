/*
 * Renders the daily check-in page: a header showing the points balance, a check-in card, an
 * optional success card and error line, and a reward overlay on top. CheckinScreen owns all the
 * state as remembered Compose holders. It passes plain values down to ModuleSelectionContent, and
 * it passes the holders themselves to loadCheckinState and performCheckin, which write their
 * results back into them. A one-time effect loads the balance and today's status for a logged-in
 * user when the screen first appears. Card taps go through the onCheckIn callback, which either
 * routes to login or starts a single guarded check-in coroutine.
 */
package com.evvorio.app.presentation.ui.screens.checkin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkCardFeatured
import com.evvorio.app.presentation.ui.components.InkRewardOverlay
import com.evvorio.app.presentation.ui.components.RewardCelebration
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 每日打卡页 - 国风主题
 */
@Composable
fun CheckinScreen(
    onNavigateBack: () -> Unit,
    onNavigateToLogin: () -> Unit = {}
) {
    // Spacing values come from the theme; only screenPadding is used in this function, and the
    // child reads its own corner radii again.
    val dims = InkWashTheme.dimensions
    // This scope is tied to the composition, so the check-in coroutine launched from onCheckIn is
    // cancelled if the screen leaves composition, and its finally block still runs.
    val coroutineScope = rememberCoroutineScope()
    // The context is read once per composition and passed both to TokenManager.isLoggedIn and to
    // performCheckin.
    val context = LocalContext.current

    // Each value is kept as a holder plus a delegated var. The var serves reads and writes inside
    // this function. The holder is what gets passed to loadCheckinState and performCheckin, so
    // their writes land in the same state this UI observes and trigger recomposition.
    val totalPointsState = remember { mutableIntStateOf(0) }
    var totalPoints by totalPointsState
    val hasCheckedInState = remember { mutableStateOf(false) }
    var hasCheckedIn by hasCheckedInState
    val isCheckingInState = remember { mutableStateOf(false) }
    var isCheckingIn by isCheckingInState
    val checkInPointsEarnedState = remember { mutableIntStateOf(0) }
    var checkInPointsEarned by checkInPointsEarnedState
    // This text is only rendered inside the success card, so a message set while
    // checkInPointsEarned is still 0 stays hidden.
    val checkInMessageState = remember { mutableStateOf<String?>(null) }
    var checkInMessage by checkInMessageState
    // Null means no error line is drawn; every new check-in attempt clears it before starting.
    val checkInErrorState = remember { mutableStateOf<String?>(null) }
    var checkInError by checkInErrorState

    // Non-null while a reward is pending. performCheckin receives this holder, and dismissing the
    // overlay sets it back to null.
    val rewardEventState = remember { mutableStateOf<RewardCelebration?>(null) }
    var rewardEvent: RewardCelebration? by rewardEventState

    // 初始状态在 IO 线程加载
    LaunchedEffect(Unit) {
        // LaunchedEffect keyed on Unit runs this load once when the screen enters composition, not
        // on each recomposition. A logged-out user keeps the initial zero balance and the
        // unchecked state.
        withContext(Dispatchers.IO) {
            // Balance and today's check-in come from the points service when logged in.
            if (TokenManager.isLoggedIn(context)) loadCheckinState(totalPointsState, hasCheckedInState, checkInMessageState)
            // Reads today's status only after loading has finished and copies it into a local, so
            // the main-thread block below decides on that value rather than a later one.
            val checkInStatus = hasCheckedIn
            // Compose state is written back on the main dispatcher, never from the IO thread. The
            // balance and check-in state stand as loaded, so a check-in made meanwhile is kept.
            withContext(Dispatchers.Main) {
                // If the load reports that today is already checked in, this fixed text replaces
                // whatever message loadCheckinState stored. If not, the loaded message is left
                // untouched.
                if (checkInStatus) {
                    checkInMessage = "今日已签到，明日再来！"
                }
            }
        }
    }

    // The Box stacks its children, so the reward overlay declared after the scrolling column is
    // drawn above the page content.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(dims.screenPadding)
        ) {
            // 返回栏和标题 - 国风布局
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Back only calls the caller's navigation lambda; no state on this screen is saved
                // or reset first.
                IconButton(onClick = onNavigateBack) {
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = "返回",
                        tint = InkWashTheme.colors.bronze
                    )
                }
                Text(
                    "每日签到",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontFamily = inkKaiFamily,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 2.sp
                    ),
                    color = InkWashTheme.colors.bronze,
                    modifier = Modifier.weight(1f)
                )
                // 积分显示 - 国风样式
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(dims.chipCornerRadius))
                        .background(InkWashTheme.colors.bronze.copy(alpha = 0.1f))
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Recomposes whenever the balance holder is written, whether by this
                        // function or by the functions the holder is passed to.
                        Text(
                            "$totalPoints",
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                            color = InkWashTheme.colors.bronze,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            " 积分",
                            style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
                            color = InkWashTheme.colors.bronze
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // 打卡模块
            ModuleSelectionContent(
                hasCheckedIn = hasCheckedIn,
                isCheckingIn = isCheckingIn,
                checkInPointsEarned = checkInPointsEarned,
                checkInMessage = checkInMessage,
                checkInError = checkInError,
                onCheckIn = {
                    // Check-in needs an account: a logged-out tap goes to login instead.
                    if (!TokenManager.isLoggedIn(context)) {
                        // Login is checked before the in-progress and done flags, so a logged-out
                        // tap navigates to login regardless of those flags.
                        onNavigateToLogin()
                    } else if (!isCheckingIn && !hasCheckedIn) {
                        // This flag is set synchronously, before the coroutine starts, so a second
                        // tap in the same frame already sees true and is ignored. Together with
                        // hasCheckedIn, this guard lets at most one check-in run at a time.
                        isCheckingIn = true
                        checkInError = null

                        coroutineScope.launch {
                            try {
                                // performCheckin sets hasCheckedIn on success, so the guard rejects
                                // further taps; the points and reward come from the server.
                                performCheckin(
                                    context, isCheckingInState, hasCheckedInState, checkInPointsEarnedState,
                                    checkInMessageState, rewardEventState, totalPointsState, checkInErrorState
                                )
                            } catch (e: Exception) {
                                // For example, an exception whose message is "timeout" shows
                                // 签到失败：timeout, while one with a null message shows 签到失败：null,
                                // because Kotlin string templates print null as text.
                                checkInError = "签到失败：${e.message}"
                            } finally {
                                // Runs on success, failure and cancellation, so the loader always
                                // goes away; after a failure, the card accepts another tap as long
                                // as hasCheckedIn is still false.
                                isCheckingIn = false
                            }
                        }
                    }
                }
            )
        }

        // 奖励弹层
        InkRewardOverlay(
            celebration = rewardEvent,
            onDismiss = { rewardEvent = null }
        )
    }
}

/**
 * This is the stateless body of the page: it only renders the values it is given and forwards card
 * taps to onCheckIn. Every rule about when a check-in may start therefore lives in the caller's
 * callback, not here.
 */
@Composable
private fun ModuleSelectionContent(
    hasCheckedIn: Boolean,
    isCheckingIn: Boolean,
    checkInPointsEarned: Int,
    checkInMessage: String?,
    checkInError: String?,
    onCheckIn: () -> Unit
) {
    // Theme dimensions are read here instead of being passed in; only the card, button and corner
    // radii are used below.
    val dims = InkWashTheme.dimensions

    Column {
        Text(
            "每日打卡",
            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
            color = InkWashTheme.colors.paperNew,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            "每日一签，积分入账",
            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = inkKaiFamily),
            color = InkWashTheme.colors.paperAged,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(24.dp))

        // 打卡按钮 - 国风样式
        InkCardFeatured(
            modifier = Modifier.fillMaxWidth(),
            accentColor = InkWashTheme.colors.bronze,
            onClick = onCheckIn
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // A fixed 56 dp tile with a faint two-stop bronze gradient, holding either the
                    // loader or the plus sign.
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(dims.cardCornerRadius))
                            .background(
                                Brush.linearGradient(
                                    colors = listOf(
                                        InkWashTheme.colors.bronze.copy(alpha = 0.2f),
                                        InkWashTheme.colors.bronzeLight.copy(alpha = 0.2f)
                                    )
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon swaps to a loader while a check-in runs. The card itself stays
                        // clickable the whole time, and extra taps are dropped by the guard in
                        // onCheckIn.
                        if (isCheckingIn) {
                            YaoLineLoader(
                                size = YaoLoaderSize.SMALL,
                                color = InkWashTheme.colors.bronze
                            )
                        } else {
                            Text(
                                "+",
                                style = MaterialTheme.typography.headlineLarge.copy(fontFamily = inkKaiFamily),
                                color = InkWashTheme.colors.bronze,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(16.dp))

                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            "每日签到",
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                            color = InkWashTheme.colors.bronze,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            "点击卡片即可签到",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                            color = InkWashTheme.colors.paperAged
                        )
                    }

                    // The badge here and the hint below depend only on hasCheckedIn, so they also
                    // appear when that flag came from the initial load rather than from a tap made
                    // on this screen.
                    if (hasCheckedIn) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(dims.buttonCornerRadius))
                                .background(InkWashTheme.colors.success.copy(alpha = 0.2f))
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                "已签到",
                                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily),
                                color = InkWashTheme.colors.success
                            )
                        }
                    }
                }

                if (hasCheckedIn) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "明日再来签到吧！",
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                        color = InkWashTheme.colors.paperWeathered
                    )
                }
            }
        }

        // Shown only for a check-in that earned points. After a plain load, checkInPointsEarned
        // stays at its initial 0 because loadCheckinState is not given that holder, so this card
        // and any message inside it stay hidden. For example, hasCheckedIn true with 5 points
        // shows 获得 5 积分.
        if (hasCheckedIn && checkInPointsEarned > 0) {
            Spacer(modifier = Modifier.height(16.dp))
            InkCardFeatured(
                modifier = Modifier.fillMaxWidth(),
                accentColor = InkWashTheme.colors.success
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "签到成功",
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                        color = InkWashTheme.colors.success,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        "获得 $checkInPointsEarned 积分",
                        style = MaterialTheme.typography.headlineMedium.copy(fontFamily = inkKaiFamily),
                        color = InkWashTheme.colors.bronze,
                        fontWeight = FontWeight.Bold
                    )
                    // The message appears only inside this card, and that includes the
                    // already-checked-in text set by the initial load.
                    if (checkInMessage != null) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            checkInMessage,
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                            color = InkWashTheme.colors.paperWeathered
                        )
                    }
                }
            }
        }

        // This line is independent of the success card, so an error and the success card can both
        // show if both values are set.
        if (checkInError != null) {
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                checkInError,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = InkWashTheme.colors.cinnabar,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // A static footer shown in every state, below the cards and any error line.
        Text(
            "积分可用于解锁亲子教育等付费内容",
            style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
            color = InkWashTheme.colors.paperWeathered,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

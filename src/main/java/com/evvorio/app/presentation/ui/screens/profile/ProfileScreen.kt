/*
 * The profile tab: it shows the account header with its points balance, the birth profile as a
 * read-only view or an editor, the rows that open sub-screens, and logout and account deletion.
 * Every piece of state is a remembered MutableState inside ProfileScreen, and the helper
 * composables and action objects get the holders themselves, so they write straight back into the
 * screen. Data comes in three ways: the device profile loads once when the screen is first
 * composed, the account is fetched whenever login state or the retry counter changes, and login
 * state and balance are read again on every resume. A save goes through performSave, which writes
 * locally first and then, only when logged in, updates the account. Its results come back through
 * callbacks and state flags that drive the snackbar and points-toast effects.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.ChinaLocations
import com.evvorio.app.data.PointsAccountData
import com.evvorio.app.data.PointsApiService
import com.evvorio.app.data.PointsTransactionData
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.data.UpdateUserRequest
import com.evvorio.app.data.UserProfileDetail
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.components.InkButtonSecondary
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.components.InkDatePickerDialog
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.components.YaoLineLoader
import com.evvorio.app.presentation.ui.components.YaoLoaderSize
import com.evvorio.app.presentation.ui.components.rememberStaggeredItemState
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * 「我的」页
 *
 * 账号与积分、生辰档案（查看、编辑、保存到本地并同步账号资料）、各子页入口、退出登录与注销账号。
 * 会员中心与设置尚未开放，点击只提示「功能开发中」。回调按 ProfileRoute 的位置顺序排列。
 */
@Composable
fun ProfileScreen(
    onNavigateToHistory: () -> Unit,
    onNavigateToMembership: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToLogin: () -> Unit = EmptyProfileAction4,
    onNavigateToFamilyDestiny: () -> Unit = EmptyProfileAction5,
    onNavigateToBaziChart: () -> Unit = EmptyProfileAction6,
    onNavigateToDestinyProfile: () -> Unit = EmptyProfileAction7,
    onNavigateToBirthCelestial: () -> Unit = EmptyProfileAction8
) {
    // The context is passed to TokenManager, UserProfileManager, AuthService and Toast, and to
    // every action object that saves, logs out or deletes.
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    val dims = InkWashTheme.dimensions
    // This scope belongs to the composition, so the balance refresh, the account update and the
    // retry snackbar launched in it are cancelled when the screen leaves composition. It outlives
    // any single effect, though.
    val coroutineScope = rememberCoroutineScope()
    // One remembered host serves every message on the screen: save results, account sync failures
    // and the coming-soon notices. Their snackbars queue on it instead of overlapping.
    val snackbarHostState = remember { SnackbarHostState() }
    // The DisposableEffect is keyed on this owner, so a new owner drops the old registration and
    // registers the observer again.
    val lifecycleOwner = LocalLifecycleOwner.current

    // The form: the live fields, and the snapshots that a cancelled edit returns to.
    val nickname = remember { mutableStateOf("") }
    // MALE is the initial value until loadLocalProfile runs. It also remains the value when no
    // profile is stored on the device.
    val gender = remember { mutableStateOf(Gender.MALE) }
    // A value in birthDate does not by itself mean a date is filled in: birthDateKnown decides
    // whether the date is shown and whether the account sync below sends it. This value is also
    // the initial date of the date picker.
    val birthDate = remember { mutableStateOf(LocalDate.of(1990, 1, 1)) }
    val birthDateKnown = remember { mutableStateOf(false) }
    // When birthTimeKnown is false, every save passes null for the time through takeIf, and the
    // editor shows the noon note in place of the time.
    val birthTime = remember { mutableStateOf(LocalTime.NOON) }
    val birthTimeKnown = remember { mutableStateOf(false) }
    // Null means nothing is chosen; loadLocalProfile maps stored empty strings to null, so "none"
    // has a single form.
    val selectedProvince = remember { mutableStateOf<String?>(null) }
    val selectedCity = remember { mutableStateOf<String?>(null) }
    // locationTouched becomes locationConfirmed only when a non-blank city is also chosen, as
    // performSave shows.
    val locationTouched = remember { mutableStateOf(false) }
    // The snapshot fields are written only by enterEditMode and are handed to ResetEditsAction
    // paired with their live fields.
    val snapshotNickname = remember { mutableStateOf("") }
    val snapshotGender = remember { mutableStateOf(Gender.MALE) }
    val snapshotBirthDate = remember { mutableStateOf(LocalDate.of(1990, 1, 1)) }
    val snapshotBirthDateKnown = remember { mutableStateOf(false) }
    val snapshotBirthTime = remember { mutableStateOf(LocalTime.NOON) }
    val snapshotBirthTimeKnown = remember { mutableStateOf(false) }
    val snapshotProvince = remember { mutableStateOf<String?>(null) }
    val snapshotCity = remember { mutableStateOf<String?>(null) }
    val snapshotLocationTouched = remember { mutableStateOf(false) }

    // isEditing switches the profile card between ProfileEditForm and the read-only view, and it
    // hides the Edit button.
    val isEditing = remember { mutableStateOf(false) }
    // Starts expanded; the read-only details still show only when birthDateKnown is true as well.
    val birthInfoExpanded = remember { mutableStateOf(true) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }
    val showProvinceDropdown = remember { mutableStateOf(false) }
    val showCityDropdown = remember { mutableStateOf(false) }

    // Read once from TokenManager on first composition and read again on each ON_RESUME. It is
    // also a key of the account effect, so a change here starts or skips the fetch.
    val isLoggedIn = remember { mutableStateOf(TokenManager.isLoggedIn(context)) }
    // Stays null until getMe succeeds, and the header shows a generic logged-in label meanwhile.
    val serverProfile = remember { mutableStateOf<UserProfileDetail?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val fetchFailed = remember { mutableStateOf(false) }
    // A key of the account effect: any change to this counter reruns the fetch even when login
    // state has not changed.
    val retryTick = remember { mutableIntStateOf(0) }
    // Null renders as "—" in the header and blocks the local balance increase in the points
    // effect.
    val pointsAccount = remember { mutableStateOf<PointsAccountData?>(null) }
    val showPointsHistory = remember { mutableStateOf(false) }
    // Null means loading, and PointsHistoryList then shows the loader.
    val pointsHistory = remember { mutableStateOf<List<PointsTransactionData>?>(null) }

    // saveSuccess holds the outcome read by the snackbar effect, and showSaveSnackbar is that
    // effect's trigger key.
    val saveSuccess = remember { mutableStateOf(false) }
    val showSaveSnackbar = remember { mutableStateOf(false) }
    // While true, the Save button is disabled.
    val isUpdating = remember { mutableStateOf(false) }
    val updateSuccess = remember { mutableStateOf(false) }
    // A non-null event triggers the toast and the local balance increase in the effect below.
    val profilePointsEvent = remember { mutableStateOf<PointsEarnedEvent?>(null) }

    val showLogoutConfirm = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // isDeletingAccount disables the delete confirm button, and a non-null deleteError is shown
    // inside the delete dialog.
    val isDeletingAccount = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf<String?>(null) }

    /** Fills the form from the profile saved on this device; an unknown date or time stays unknown. */
    fun loadLocalProfile() {
        // With no stored profile the function returns early, and every field keeps its current
        // value.
        val profile = UserProfileManager.loadProfile(context) ?: return
        nickname.value = profile.name
        gender.value = profile.genderType
        birthDateKnown.value = profile.birthDate != null
        // birthDate is overwritten only when a date is stored, so the previous value stays as the
        // picker's starting date.
        profile.birthDate?.let { birthDate.value = it }
        birthTimeKnown.value = profile.birthTime != null
        birthTime.value = profile.birthTimeOrNoon
        // ifEmpty turns an empty stored province or city into null, the form's value for "not
        // chosen".
        selectedProvince.value = profile.province.ifEmpty { null }
        selectedCity.value = profile.city.ifEmpty { null }
        locationTouched.value = profile.locationConfirmed
    }

    /** Snapshots the form, so that a cancel returns to it, and opens the editor. */
    fun enterEditMode() {
        // All nine form fields are copied here. A new form field must be added both here and in
        // ResetEditsAction, or Cancel will not restore it.
        snapshotNickname.value = nickname.value
        snapshotGender.value = gender.value
        snapshotBirthDate.value = birthDate.value
        snapshotBirthDateKnown.value = birthDateKnown.value
        snapshotBirthTime.value = birthTime.value
        snapshotBirthTimeKnown.value = birthTimeKnown.value
        snapshotProvince.value = selectedProvince.value
        snapshotCity.value = selectedCity.value
        snapshotLocationTouched.value = locationTouched.value
        isEditing.value = true
    }

    // This runs once when the screen enters composition. It fills nickname and birthDateKnown,
    // which the account effect reads for its nickname fallback and its sync check.
    LaunchedEffect(Unit) { loadLocalProfile() }

    // Login state, balance and account are read again whenever the tab comes back (after login or a check-in).
    DisposableEffect(lifecycleOwner) {
        // A lifecycle observer added to a lifecycle is brought up to the current state, so on a
        // screen that is already resumed this also fires right away. The first balance fetch
        // therefore happens here too.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // If the value changes, the account effect keyed on isLoggedIn starts again.
                setIsLoggedIn(isLoggedIn, TokenManager.isLoggedIn(context))
                if (isLoggedIn.value) {
                    // The balance arrives through the callback. A resume while logged out leaves
                    // the previous pointsAccount value in place.
                    coroutineScope.launch(Dispatchers.IO) { PointsApiService.getMyAccount { setPointsAccount(pointsAccount, it) } }
                }
            }
        }
        // DisposableEffect must end with a DisposableEffectResult. The one built on the next line
        // is given this owner and this observer.
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // The account: its profile, and the sync of this device's chart to an account that has none.
    LaunchedEffect(isLoggedIn.value, retryTick.intValue) {
        // Logged out, nothing is fetched, and serverProfile and fetchFailed keep their current
        // values.
        if (!isLoggedIn.value) return@LaunchedEffect
        // isLoading covers only the getMe call. The sync update that may follow does not show the
        // loader.
        isLoading.value = true
        val result = withContext(Dispatchers.IO) { AuthService.getMe(context) }
        isLoading.value = false
        result.onSuccess { detail ->
            fetchFailed.value = false
            setServerProfile(serverProfile, detail)
            // An existing local nickname wins. Only a blank one is filled, with the account
            // nickname or, if that is null, the username.
            if (nickname.value.isBlank()) nickname.value = detail.nickname ?: detail.username
            // Sync runs only when the account has no birth date and the device does. For example,
            // an account with a blank birthDate and a known local date of 1995-03-08 sends
            // birthDate "1995-03-08", with a null time when the time is unknown. A failed sync has
            // no handler here, so serverProfile stays as fetched.
            if (detail.birthDate.isNullOrBlank() && birthDateKnown.value) {
                withContext(Dispatchers.IO) {
                    performSaveResult(context, updateRequest(nickname.value, gender.value, birthDate.value,
                        birthTime.value.takeIf { birthTimeKnown.value }, selectedProvince.value, selectedCity.value))
                }.onSuccess { setServerProfile(serverProfile, it.profile) }
            }
        }.onFailure { fetchFailed.value = true }
    }

    // One snackbar per save; a failed local save offers a retry. Resetting the key cancels this
    // effect, so the snackbar shows in the screen's scope.
    LaunchedEffect(showSaveSnackbar.value) {
        if (!showSaveSnackbar.value) return@LaunchedEffect
        // The flag is cleared first so that the next save, which sets it to true again, changes
        // the key and fires this effect anew.
        showSaveSnackbar.value = false
        coroutineScope.launch {
            if (saveSuccess.value) {
                // Reloading after success makes the form show what UserProfileManager stored,
                // which has the nickname trimmed by performSave.
                loadLocalProfile()
                snackbarHostState.showSnackbar("档案已保存")
            } else if (snackbarHostState.showSnackbar("保存失败", actionLabel = "重试") == SnackbarResult.ActionPerformed) {
                // The retry reads the fields as they are now, so any edits made since the failed
                // save are saved too.
                performSave(
                    nickname.value, gender.value, birthDate.value, birthTime.value.takeIf { birthTimeKnown.value },
                    selectedProvince.value, selectedCity.value, locationTouched.value, context, isLoggedIn.value,
                    coroutineScope, snackbarHostState,
                    RetrySaveResultHandler(saveSuccess, showSaveSnackbar),
                    RetryStartUpdateAction(isUpdating),
                    RetryCompletionHandler(isUpdating, serverProfile, updateSuccess, isEditing, profilePointsEvent)
                )
            }
        }
    }

    // Keyed on the event value, so each new value shows one toast.
    LaunchedEffect(profilePointsEvent.value) {
        profilePointsEvent.value?.let {
            Toast.makeText(context, "完善档案 +${it.points}${it.unit}", Toast.LENGTH_SHORT).show()
            // The balance is raised locally without a fetch. For example, 120 available plus 20
            // earned shows 140 until the next resume replaces it with the server value. With no
            // account loaded, only the toast appears.
            pointsAccount.value?.let { account ->
                setPointsAccount(pointsAccount, account.copy(availablePoints = account.availablePoints + it.points))
            }
        }
    }

    // Opening the dialog changes the key and loads again, and closing it does nothing, so each
    // opening shows fresh data.
    LaunchedEffect(showPointsHistory.value) {
        if (!showPointsHistory.value) return@LaunchedEffect
        // Clearing first brings the loader back, so a reopened dialog never shows the previous
        // list while loading.
        pointsHistory.value = null
        pointsHistory.value = withContext(Dispatchers.IO) {
            var page: List<PointsTransactionData>? = null
            // Only the first page of 15 transactions is asked for. The returned value is whatever
            // the callback stored before the call returned: a null response or null content gives
            // an empty list, and a callback that has not run leaves null.
            PointsApiService.getTransactionsPaged(0, 15) { page = it?.content.orEmpty() }
            page
        }
    }

    // The header, profile and entries cards get indices 0, 1 and 2. Each state's alpha and
    // offsetYDp are applied through the graphics-layer blocks built below.
    val headerStagger = rememberStaggeredItemState(0)
    val profileStagger = rememberStaggeredItemState(1)
    val entriesStagger = rememberStaggeredItemState(2)

    // The Box lets the SnackbarHost sit over the bottom of the scrolling column.
    Box(modifier = Modifier.fillMaxSize()) {
        // The whole page scrolls as one column, with 16dp between the title and the cards.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(dims.screenPadding),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                "我的",
                color = colors.bronze,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontFamily = inkKaiFamily,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 2.sp
                )
            )

            // 账号与积分
            InkCard(modifier = Modifier.fillMaxWidth().graphicsLayer(HeaderStaggerGraphicsBlock(headerStagger))) {
                // Logged in, the card shows name, load state and points; logged out, it shows only
                // the login prompt.
                if (isLoggedIn.value) {
                    val profile = serverProfile.value
                    // The name is the account nickname, then the username; while serverProfile is
                    // null it is a generic logged-in label.
                    Text(
                        profile?.let { it.nickname ?: it.username } ?: "已登录",
                        color = colors.paperNew,
                        style = MaterialTheme.typography.titleLarge.copy(fontFamily = inkKaiFamily)
                    )
                    // The loader and the retry link are exclusive, and once the profile has loaded
                    // neither is shown.
                    if (isLoading.value) {
                        YaoLineLoader(size = YaoLoaderSize.SMALL, color = colors.bronze)
                    } else if (fetchFailed.value) {
                        // The account effect is keyed on retryTick, so rerunning the fetch depends
                        // on that counter changing.
                        TextButton(onClick = RetryProfileAction(isLoading, fetchFailed, retryTick)) {
                            Text("账号信息加载失败，点击重试", color = colors.cinnabar, fontFamily = inkKaiFamily)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // The whole points row is clickable. It sets the key that both opens the
                    // history dialog and starts the history load.
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = OpenPointsHistory(showPointsHistory)),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("积分", color = colors.paperAged, fontFamily = inkKaiFamily, modifier = Modifier.weight(1f))
                        // "—" shows until getMyAccount has delivered an account.
                        Text(
                            pointsAccount.value?.availablePoints?.toString() ?: "—",
                            color = colors.bronze,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily)
                        )
                        Text(" 明细 ›", color = colors.paperWeathered, fontFamily = inkKaiFamily, fontSize = 13.sp)
                    }
                } else {
                    Text("登录后可同步档案、签到领积分", color = colors.paperAged, fontFamily = inkKaiFamily)
                    Spacer(Modifier.height(12.dp))
                    InkButtonSecondary("登录 / 注册", onClick = onNavigateToLogin)
                }
            }

            // 生辰档案
            InkCard(modifier = Modifier.fillMaxWidth().graphicsLayer(ProfileStaggerGraphicsBlock(profileStagger))) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "生辰档案",
                        color = colors.paperNew,
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                        modifier = Modifier
                            .weight(1f)
                            .clickable(onClick = ProfileBirthInfoToggle(::enterEditMode, birthDateKnown, birthInfoExpanded))
                    )
                    // The Edit button is hidden while editing, so enterEditMode cannot run
                    // mid-edit and overwrite the snapshot with values already changed.
                    if (!isEditing.value) {
                        TextButton(onClick = ::enterEditMode) {
                            Text("编辑", color = colors.cinnabar, fontFamily = inkKaiFamily)
                        }
                    }
                }
                if (isEditing.value) {
                    // The form gets the state holders rather than values, so every change writes
                    // straight into the screen's fields.
                    ProfileEditForm(
                        nickname, gender, birthDate, birthDateKnown, birthTime, birthTimeKnown, selectedProvince,
                        selectedCity, locationTouched, showDatePicker, showTimePicker, showProvinceDropdown,
                        showCityDropdown
                    )
                    Spacer(Modifier.height(16.dp))
                    // Index 5 follows the form rows' 0 to 4. Because the state is remembered
                    // inside the editing branch, it is created anew each time the editor opens.
                    Row(
                        modifier = Modifier.fillMaxWidth().graphicsLayer(EditButtonsStaggerLayer(rememberStaggeredItemState(5))),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // ResetEditsAction gets each snapshot next to its live field, and
                        // isEditing as well.
                        OutlinedButton(
                            onClick = ResetEditsAction(
                                snapshotNickname, nickname, snapshotGender, gender, snapshotBirthDate, birthDate,
                                snapshotBirthTime, birthTime, snapshotBirthDateKnown, birthDateKnown,
                                snapshotBirthTimeKnown, birthTimeKnown, snapshotProvince, selectedProvince, snapshotCity,
                                selectedCity, snapshotLocationTouched, locationTouched, isEditing
                            ),
                            modifier = Modifier.weight(1f),
                            border = BorderStroke(1.dp, colors.inkWash),
                            content = cancelButtonContent(colors)
                        )
                        // Disabling the button while isUpdating is true stops a second account
                        // update from starting while one is still running.
                        OutlinedButton(
                            onClick = SaveAction(
                                context, coroutineScope, snackbarHostState, nickname, gender, birthDate, birthTime,
                                birthTimeKnown, selectedProvince, selectedCity, locationTouched, isLoggedIn, saveSuccess,
                                showSaveSnackbar, isUpdating, serverProfile, updateSuccess, isEditing, profilePointsEvent
                            ),
                            enabled = !isUpdating.value,
                            modifier = Modifier.weight(1f),
                            border = BorderStroke(1.dp, colors.cinnabar)
                        ) { SaveButtonContent(colors, isUpdating)() }
                    }
                } else {
                    // The details show only when the card is expanded and a birth date is known,
                    // and AnimatedVisibility animates them in and out.
                    AnimatedVisibility(visible = birthInfoExpanded.value && birthDateKnown.value) {
                        // ProfileInfoContent returns a block that is invoked with this
                        // AnimatedVisibilityScope.
                        ProfileInfoContent(
                            colors, birthDateKnown, birthDate, birthTimeKnown, birthTime, gender, selectedProvince,
                            selectedCity
                        )(this)
                    }
                    // With no known birth date, this prompt shows in place of the details,
                    // whatever the expanded state.
                    if (!birthDateKnown.value) {
                        Text("尚未填写生辰，点击「编辑」完善档案", color = colors.paperWeathered, fontFamily = inkKaiFamily)
                    }
                }
            }

            // 功能入口
            InkCard(
                modifier = Modifier.fillMaxWidth().graphicsLayer(EntriesStaggerGraphicsBlock(entriesStagger)),
                variant = InkCardVariant.Outlined
            ) {
                // Each row gets an icon, a label and a click action. The last two rows get
                // coming-soon handlers that post to the screen's snackbar.
                ProfileEntry(InkIcons.schedule, "历史记录", onNavigateToHistory)
                ProfileEntry(InkIcons.familyDestiny, "家庭命理", onNavigateToFamilyDestiny)
                ProfileEntry(InkIcons.baziChart, "我的命盘", onNavigateToBaziChart)
                ProfileEntry(InkIcons.Person, "命格画像", onNavigateToDestinyProfile)
                ProfileEntry(InkIcons.fortuneTip, "出生天象", onNavigateToBirthCelestial)
                ProfileEntry(InkIcons.money, "会员中心", ComingSoonClickHandler(coroutineScope, snackbarHostState))
                ProfileEntry(InkIcons.info, "设置", SettingsComingSoonClickHandler(coroutineScope, snackbarHostState))
            }

            // Logout and deletion are offered only while logged in.
            if (isLoggedIn.value) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    TextButton(onClick = ShowLogoutConfirmClick(showLogoutConfirm)) {
                        Text("退出登录", color = colors.paperAged, fontFamily = inkKaiFamily)
                    }
                    TextButton(onClick = ShowDeleteConfirmClick(showDeleteConfirm)) {
                        Text("注销账号", color = colors.cinnabar, fontFamily = inkKaiFamily)
                    }
                }
            }
            Spacer(Modifier.height(24.dp))
        }

        // The host sits outside the scrolling column, so a snackbar stays pinned to the bottom
        // whatever the scroll position.
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }

    // Choosing a date also sets birthDateKnown. Dismissing changes neither the date nor the flag,
    // and the picker opens on the current birthDate.
    if (showDatePicker.value) {
        InkDatePickerDialog(
            onDateSelected = {
                birthDate.value = it
                birthDateKnown.value = true
                showDatePicker.value = false
            },
            onDismiss = { showDatePicker.value = false },
            title = "出生日期",
            initialDate = birthDate.value
        )
    }
    if (showTimePicker.value) {
        // The state is remembered inside the if, so it is created anew each time the dialog opens.
        // It starts from the current birthTime on a 24-hour dial.
        val timePickerState = rememberTimePickerState(birthTime.value.hour, birthTime.value.minute, is24Hour = true)
        // Tapping outside and the Cancel button use the same action, so both close the dialog the
        // same way.
        AlertDialog(
            onDismissRequest = TimePickerCancelAction(showTimePicker),
            title = { Text("出生时间", fontFamily = inkKaiFamily) },
            text = { TimePicker(state = timePickerState) },
            confirmButton = {
                TextButton(
                    onClick = TimePickerConfirmAction(timePickerState, birthTime, birthTimeKnown, showTimePicker),
                    content = confirmButtonContent(colors)
                )
            },
            dismissButton = { TextButton(onClick = TimePickerCancelAction(showTimePicker), content = cancelButtonContent(colors)) }
        )
    }
    // The confirm action gets the scope and the screen's login, profile and balance holders,
    // together with the login navigation callback.
    if (showLogoutConfirm.value) {
        AlertDialog(
            onDismissRequest = ProfileScreenDismissLogoutConfirm(showLogoutConfirm),
            title = { Text("退出登录", fontFamily = inkKaiFamily) },
            text = { Text("退出后本机档案将被清除，确定退出吗？", fontFamily = inkKaiFamily) },
            confirmButton = {
                TextButton(
                    onClick = ProfileScreenLogoutClick(
                        coroutineScope, showLogoutConfirm, context, onNavigateToLogin, serverProfile, pointsAccount,
                        isLoggedIn
                    )
                ) { with(ProfileScreenLogoutText(colors)) { invoke() } }
            },
            dismissButton = {
                TextButton(onClick = ProfileScreenDismissLogoutConfirm(showLogoutConfirm)) {
                    with(ProfileScreenCancelLogoutText(colors)) { invoke() }
                }
            }
        )
    }
    if (showDeleteConfirm.value) {
        // Dismissal also gets deleteError. The confirm button is disabled while
        // getIsDeletingAccount returns true.
        AlertDialog(
            onDismissRequest = ProfileScreenDismissDeleteConfirm(showDeleteConfirm, deleteError),
            title = { Text("注销账号", fontFamily = inkKaiFamily) },
            text = {
                Column {
                    Text("注销后账号与积分将被永久删除，无法恢复。", fontFamily = inkKaiFamily)
                    // Any error from a failed deletion appears under the warning, so the dialog
                    // stays open for another try.
                    deleteError.value?.let { Text(it, color = colors.cinnabar, fontFamily = inkKaiFamily) }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = ProfileScreenDeleteAccountClick(
                        coroutineScope, isDeletingAccount, deleteError, context, onNavigateToLogin, showDeleteConfirm,
                        serverProfile, pointsAccount, isLoggedIn
                    ),
                    enabled = !getIsDeletingAccount(isDeletingAccount)
                ) { with(ProfileScreenDeleteButtonText(colors, isDeletingAccount)) { invoke() } }
            },
            dismissButton = {
                TextButton(onClick = ProfileScreenDismissDeleteConfirm(showDeleteConfirm, deleteError)) {
                    with(ProfileScreenCancelDeleteText(colors)) { invoke() }
                }
            }
        )
    }
    // Both the outside tap and the button use ProfileHidePointsHistoryAction. Hiding changes the
    // effect key, so the next opening reloads.
    if (showPointsHistory.value) {
        AlertDialog(
            onDismissRequest = ProfileHidePointsHistoryAction(showPointsHistory),
            title = { Text("积分明细", fontFamily = inkKaiFamily) },
            text = { PointsHistoryList(pointsHistory.value) },
            confirmButton = {
                TextButton(onClick = ProfileHidePointsHistoryAction(showPointsHistory)) {
                    DismissButtonContent(colors)
                }
            }
        )
    }
}

/** The editor of the birth profile: nickname, gender, birth date, birth time and birthplace. */
@Composable
private fun ProfileEditForm(
    nickname: MutableState<String>,
    gender: MutableState<Gender>,
    birthDate: MutableState<LocalDate>,
    birthDateKnown: MutableState<Boolean>,
    birthTime: MutableState<LocalTime>,
    birthTimeKnown: MutableState<Boolean>,
    selectedProvince: MutableState<String?>,
    selectedCity: MutableState<String?>,
    locationTouched: MutableState<Boolean>,
    showDatePicker: MutableState<Boolean>,
    showTimePicker: MutableState<Boolean>,
    showProvinceDropdown: MutableState<Boolean>,
    showCityDropdown: MutableState<Boolean>
) {
    val colors = InkWashTheme.colors
    val dims = InkWashTheme.dimensions
    // The rows get stagger indices 0 to 4 in order, and the edit buttons below the form use 5.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 8.dp)) {
        // NicknameChangeHandler gets the nickname holder, and the text field's value is read back
        // from it.
        OutlinedTextField(
            value = nickname.value,
            onValueChange = NicknameChangeHandler(nickname),
            label = { Text("昵称", color = colors.paperAged) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().graphicsLayer(NicknameStaggerLayer(rememberStaggeredItemState(0))),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.cinnabar,
                unfocusedBorderColor = colors.inkWash,
                focusedTextColor = colors.paperNew,
                unfocusedTextColor = colors.paperNew
            ),
            shape = RoundedCornerShape(dims.cardCornerRadius)
        )
        Column(modifier = Modifier.graphicsLayer(GenderStaggerLayer(rememberStaggeredItemState(1)))) {
            // GenderSelection returns a block that is invoked with this ColumnScope.
            GenderSelection(colors, gender)(this)
        }
        // A known date is shown as yyyy年MM月dd日, so 1990-01-01 reads 1990年01月01日. An unknown date
        // shows the select prompt.
        FormRow(
            label = "出生日期",
            value = if (birthDateKnown.value) birthDate.value.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日")) else "点击选择",
            onClick = ShowDatePickerAction(showDatePicker),
            modifier = Modifier.graphicsLayer(BirthDateStaggerLayer(rememberStaggeredItemState(2)))
        )
        Column(modifier = Modifier.graphicsLayer(BirthTimeStaggerLayer(rememberStaggeredItemState(3)))) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("已知出生时间", color = colors.paperAged, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // The switch flips only birthTimeKnown. birthTime keeps its value, so switching
                // back on shows the earlier time.
                Switch(checked = birthTimeKnown.value, onCheckedChange = { birthTimeKnown.value = it })
            }
            if (birthTimeKnown.value) {
                // The ±5 minute steps act on the minute of birthTime.
                val minute = remember(birthTime.value) { mutableIntStateOf(birthTime.value.minute) }
                // withMinute accepts only 0 to 59. The round trip ends after one write: 08:30 with
                // the counter at 35 becomes 08:35, the counter is recreated at 35, and the effect
                // key is unchanged.
                LaunchedEffect(minute.intValue) { birthTime.value = birthTime.value.withMinute(minute.intValue) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    FormRow(
                        label = "出生时间",
                        value = birthTime.value.format(DateTimeFormatter.ofPattern("HH:mm")),
                        onClick = { showTimePicker.value = true },
                        modifier = Modifier.weight(1f)
                    )
                    // Both buttons get only the minute counter, and birthTime follows it through
                    // the effect above.
                    TextButton(onClick = IncrementMinuteAction(minute)) { UpArrowText(colors)() }
                    TextButton(onClick = DecrementMinuteAction(minute)) { DownArrowText(colors)() }
                }
            } else {
                // Unknown time is shown as the noon note, which matches the null time that saves
                // send.
                Text("未填 · 按午时排盘", color = colors.paperWeathered, style = MaterialTheme.typography.bodySmall)
            }
        }
        Column(modifier = Modifier.graphicsLayer(BirthPlaceStaggerLayer(rememberStaggeredItemState(4)))) {
            // The city list comes from the current province, even when that is null. The
            // correction location is computed only once a city is chosen, with a null province
            // passed as an empty string.
            BirthPlaceSection(
                colors, dims, selectedProvince, selectedCity, locationTouched, showProvinceDropdown, showCityDropdown,
                cities = ChinaLocations.citiesOf(selectedProvince.value),
                correctionLocation = selectedCity.value?.let {
                    TrueSolarTimeManager.normalizeLocation(selectedProvince.value.orEmpty(), it)
                }
            )
        }
    }
}

/** A label and its value in a bordered row that opens a picker. */
@Composable
private fun FormRow(label: String, value: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = InkWashTheme.colors
    // The caller's modifier comes first, so a graphics layer passed in covers the border and the
    // click area too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, colors.inkWash, RoundedCornerShape(InkWashTheme.dimensions.cardCornerRadius))
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = colors.paperAged, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        Text(value, color = colors.paperNew, fontFamily = inkKaiFamily)
    }
}

/** One entry of the list of sub-screens. */
@Composable
private fun ProfileEntry(@DrawableRes icon: Int, label: String, onClick: () -> Unit) {
    val colors = InkWashTheme.colors
    // The whole row is clickable. The icon has no content description because its label sits next
    // to it.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(painter = painterResource(icon), contentDescription = null, tint = colors.bronze, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(12.dp))
        Text(label, color = colors.paperNew, fontFamily = inkKaiFamily, modifier = Modifier.weight(1f))
        Text("›", color = colors.paperWeathered)
    }
}

/** The points transactions, newest first; null while they load. */
@Composable
private fun PointsHistoryList(transactions: List<PointsTransactionData>?) {
    val colors = InkWashTheme.colors
    // There are three states: null shows the loader, an empty list shows a no-records message, and
    // anything else shows a list capped at 360dp that scrolls within the dialog.
    when {
        transactions == null -> YaoLineLoader(size = YaoLoaderSize.SMALL, color = colors.bronze)
        transactions.isEmpty() -> Text("暂无积分记录", fontFamily = inkKaiFamily)
        else -> Column(modifier = Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            transactions.forEach { txn ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    Column(modifier = Modifier.weight(1f)) {
                        // The row uses the title, then the type's display name, then a generic
                        // points-change label.
                        Text(txn.title ?: txn.typeDisplayName ?: "积分变动", fontFamily = inkKaiFamily)
                        // A 'T' in the timestamp is replaced by a space, so an ISO-style
                        // yyyy-MM-ddTHH:mm:ss reads as a date and time. A null timestamp shows as
                        // empty.
                        Text(txn.createdAt?.replace('T', ' ').orEmpty(), fontSize = 12.sp, color = colors.paperWeathered)
                    }
                    // Only positive amounts get a "+" and bronze: 20 shows "+20", -5 shows "-5"
                    // through its own sign, and 0 shows "0" in cinnabar.
                    Text(
                        (if (txn.points > 0) "+" else "") + txn.points,
                        color = if (txn.points > 0) colors.bronze else colors.cinnabar,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/** A row of the birth information: an icon in [tint], the label and the value. */
@Composable
internal fun ProfileInfoRow(@DrawableRes icon: Int, tint: Color, label: String, value: String) {
    val colors = InkWashTheme.colors
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(painter = painterResource(icon), contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        // The fixed 80dp label width lines up the values of all rows in one column.
        Text(label, color = colors.paperAged, fontFamily = inkKaiFamily, modifier = Modifier.width(80.dp))
        Text(value, color = colors.paperNew, fontFamily = inkKaiFamily)
    }
}

/** One choice of the gender selection; the selected one is outlined in cinnabar. */
@Composable
internal fun GenderOption(modifier: Modifier, label: String, isSelected: Boolean, onSelected: () -> Unit) {
    val colors = InkWashTheme.colors
    val shape = RoundedCornerShape(InkWashTheme.dimensions.buttonCornerRadius)
    // Selected, the option has a 15% cinnabar fill with a cinnabar border and text. Otherwise it
    // has a transparent fill and an inkWash border.
    Box(
        modifier = modifier
            .background(if (isSelected) colors.cinnabar.copy(alpha = 0.15f) else Color.Transparent, shape)
            .border(1.dp, if (isSelected) colors.cinnabar else colors.inkWash, shape)
            .clickable(onClick = onSelected)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (isSelected) colors.cinnabar else colors.paperAged, fontFamily = inkKaiFamily)
    }
}

/** The province names of the birthplace menu. */
internal fun getChineseProvinces(): List<String> = ChinaLocations.provinces.map { it.name }

/** The account update that carries the form: birth date as yyyy-MM-dd, time as HH:mm:ss, place as "省 市". */
private fun updateRequest(
    nickname: String,
    gender: Gender?,
    birthDate: LocalDate,
    birthTime: LocalTime?,
    province: String?,
    city: String?
) = UpdateUserRequest(
    nickname = nickname.trim().ifEmpty { null },
    gender = gender?.name,
    birthDate = birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
    birthTime = birthTime?.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
    birthLocation = listOfNotNull(province, city).joinToString(" ").ifEmpty { null }
)

/**
 * Saves the birth profile on this device ([onSaved] gets the outcome); when logged in, then sends it to the account
 * ([onUpdateStart], then [onUpdateDone] with the success, the account's profile and the points the update earned).
 * A failed account update is shown in the snackbar and leaves the editor open. [legacyProvince] and [legacyCity] are
 * the place as the form holds it; [locationTouched] marks it confirmed for the true solar time.
 */
internal fun performSave(
    nickname: String,
    gender: Gender?,
    birthDate: LocalDate,
    birthTime: LocalTime?,
    legacyProvince: String?,
    legacyCity: String?,
    locationTouched: Boolean,
    context: Context,
    isLoggedIn: Boolean,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    onSaved: (Boolean) -> Unit,
    onUpdateStart: () -> Unit,
    onUpdateDone: (Boolean, UserProfileDetail?, Int) -> Unit
) {
    // The nickname is trimmed and a null gender becomes MALE. locationConfirmed needs both a
    // touched location and a non-blank city, so touched with a null city stores false.
    val profile = UserProfileManager.createProfile(
        nickname.trim(), gender ?: Gender.MALE, birthDate, birthTime, legacyProvince, legacyCity,
        locationConfirmed = locationTouched && !legacyCity.isNullOrBlank()
    )
    val saved = UserProfileManager.saveProfile(profile, context)
    // The outcome is reported before anything else, so the snackbar flag is set for a failed save
    // as well.
    onSaved(saved)
    // A failed local save ends here, and the account is never updated.
    if (!saved) return
    if (!isLoggedIn) {
        // Logged out, the method reports success with no account profile and zero points, through
        // the same callback the account path uses.
        onUpdateDone(true, null, 0)
        return
    }
    // onUpdateStart runs before the coroutine is launched, so the busy state is set before the
    // request starts.
    onUpdateStart()
    coroutineScope.launch {
        // updateRequest trims the nickname itself and sends a blank one as null. A null gender is
        // sent as null, not as the MALE stored locally.
        val request = updateRequest(nickname, gender, birthDate, birthTime, legacyProvince, legacyCity)
        val result = withContext(Dispatchers.IO) { performSaveResult(context, request) }
        // The points earned come from the response's pointsAward and are handed on with the
        // returned profile.
        result.onSuccess { onUpdateDone(true, it.profile, it.pointsAward.pointsEarned) }
        result.onFailure {
            onUpdateDone(false, null, 0)
            // The snackbar shows the failure's message, or a try-again phrase when the message is
            // null.
            snackbarHostState.showSnackbar("同步账号失败：${it.message ?: "请稍后重试"}")
        }
    }
}

/** Logs out: push cleanup, token and profile cleared, then to login. */
internal suspend fun performLogout(
    context: Context,
    onNavigateToLogin: () -> Unit,
    serverProfile: MutableState<UserProfileDetail?>,
    pointsAccount: MutableState<PointsAccountData?>,
    isLoggedIn: MutableState<Boolean>
) = LogoutAction(context, onNavigateToLogin, serverProfile, pointsAccount, isLoggedIn)()

/**
 * These plain writers and the one reader give the screen's state holders a single call each.
 * setIsLoggedIn, setPointsAccount and setServerProfile are called by the effects above, and
 * getIsDeletingAccount by the delete dialog.
 */
internal fun setShowLogoutConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowDeleteConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setDeleteError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setIsDeletingAccount(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getIsDeletingAccount(state: MutableState<Boolean>): Boolean = state.value
internal fun setIsLoggedIn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setPointsAccount(state: MutableState<PointsAccountData?>, value: PointsAccountData?) { state.value = value }
internal fun setServerProfile(state: MutableState<UserProfileDetail?>, value: UserProfileDetail?) { state.value = value }

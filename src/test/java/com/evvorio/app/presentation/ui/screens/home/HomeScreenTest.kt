/*
 * Tests the home destination through homeContent, in a NavHost whose Bazi, Login and Liuren routes
 * only render placeholder text, so a test proves navigation by finding that text. Expected values
 * are computed apart from the screen: BaziCalculator gives the header's day pillar, and
 * standInData reads the fortune quote and the qimen summary straight from the server with OkHttp.
 * The Bazi entry's lambda picks Bazi or Login from TokenManager.isLoggedIn. Tests that never log
 * in therefore land on the login placeholder.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.evvorio.app.StandInRule
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.TokenManager
import com.evvorio.app.data.UserProfileManager
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.navigation.Screen
import com.evvorio.app.presentation.ui.navigation.homeContent
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home destination against the stand-in: header date, today's fortune, qimen now, and its entries. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /** Home as AppNavHost joins it (the same login gate for Bazi), with placeholder destinations. */
    private fun showHome() = compose.setContent {
        InkWashTheme {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) {
                    val context = LocalContext.current
                    // The trailing lambda is the Bazi entry's action; it reads the login state
                    // when clicked, not when composed, so a login made before the click is seen.
                    homeContent(0, nav) {
                        if (TokenManager.isLoggedIn(context)) nav.navigate(Screen.Bazi.route) else nav.navigate(Screen.Login.route)
                    }
                }
                composable(Screen.Bazi.route) { Text("八字页") }
                composable(Screen.Login.route) { Text("登录页") }
                composable(Screen.Liuren.route) { Text("六壬页") }
            }
        }
    }

    /**
     * Waits up to 10 seconds; unless substring is true, a node's whole text must equal text.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The `data` object of a stand-in reply. */
    private fun standInData(path: String, body: String? = null): JsonObject {
        // Paths are relative to /api/v1; a non-null body turns the request into a JSON POST,
        // otherwise it stays a GET.
        val request = Request.Builder().url("${standIn.server.url}/api/v1$path")
            .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }
            .build()
        // Runs synchronously on the test thread, before the UI is shown, and use closes the
        // response after the body is read.
        val text = OkHttpClient().newCall(request).execute().use { it.body!!.string() }
        // Returns only the reply's data object, which holds the fields the tests compare against.
        return JsonParser.parseString(text).asJsonObject.getAsJsonObject("data")
    }

    @Test
    fun headerShowsTodaysChineseDate() {
        showHome()

        val today = LocalDate.now()
        // The hour is rounded down to the whole hour, so at 14:37 the calculator gets 14:00; only
        // the day pillar is used.
        val day = BaziCalculator().calculate(today, LocalTime.of(LocalTime.now().hour, 0)).dayPillar
        // M and d are unpadded, so single-digit months and days show without a leading zero.
        compose.onNodeWithText(today.format(DateTimeFormatter.ofPattern("yyyy年M月d日"))).assertExists()
        // substring = true finds the pillar, stem then branch then 日, anywhere inside a node's
        // text.
        compose.onNodeWithText("${day.stem.chinese}${day.branch.chinese}日", substring = true).assertExists()
    }

    @Test
    fun fortuneCardOpensWithTheStandInsFortuneOnceAProfileIsSaved() {
        // A logged-in user is set up before the profile is saved and before the expected quote is
        // fetched.
        standIn.login("lin")
        val profile = UserProfileManager.createProfile(
            "林", Gender.FEMALE, LocalDate.of(1992, 3, 8), LocalTime.of(9, 15), null, null
        )
        UserProfileManager.saveProfile(profile, standIn.context)
        // The body repeats the profile's birth date, time and gender with today as targetDate, so
        // this quote comes from the same inputs the card is tested against.
        val expected = standInData(
            "/bazi/fortune-analysis",
            """{"birthDate":"1992-03-08","birthTime":"09:15","gender":"FEMALE","targetDate":"${LocalDate.now()}"}"""
        ).get("fortuneQuote").asString
        showHome()

        // A profile made today brings the first-run guide; a tap anywhere outside its bubble opens the envelope.
        waitForText("开启天机")
        // onAllNodes(isRoot()) lists one root per window; index 1 is the second window, and the
        // click lands at (10, 10), near its top-left corner.
        compose.onAllNodes(isRoot())[1].performTouchInput { click(Offset(10f, 10f)) }

        waitForText(expected)
        // Waiting for 运势评分 as well checks that the score section shows beside the quote.
        waitForText("运势评分")
    }

    @Test
    fun qimenCardShowsTheCurrentSummary() {
        // The summary is fetched before showHome, so the expected strings exist before the card
        // loads.
        val summary = standInData("/qimen/current-summary")
        showHome()

        // The expected line is currentHourBranch, then 时, a spaced middle dot and timeRange; a
        // branch X with range R gives X时 · R.
        waitForText("${summary.get("currentHourBranch").asString}时 · ${summary.get("timeRange").asString}")
        compose.onNodeWithText(summary.get("bestSuggestion").asString).assertExists()
    }

    @Test
    fun featureEntryNavigates() {
        showHome()

        // Scrolls the entry into view first; the click must end on the 六壬页 placeholder.
        compose.onNodeWithText("六壬神课").performScrollTo().performClick()
        compose.onNodeWithText("六壬页").assertExists()
    }

    @Test
    fun loggedOutTheBaziEntryGoesToLogin() {
        showHome()

        // No login happens in this test, so the entry's lambda sends the click to the login
        // placeholder.
        compose.onNodeWithText("八字命盘").performScrollTo().performClick()
        compose.onNodeWithText("登录页").assertExists()
    }
}

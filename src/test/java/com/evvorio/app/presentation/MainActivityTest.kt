package com.evvorio.app.presentation

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import com.evvorio.app.StandInRule
import com.evvorio.app.data.ConsentManager
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule(order = 0)
    val standIn = StandInRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun startsWithTheThreeTabs() {
        ConsentManager.setAgreed(standIn.context)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("首页").assertExists()
            compose.onNodeWithContentDescription("问卦").assertExists()
            compose.onNodeWithContentDescription("我的").assertExists()
        }
    }
}

/*
 * Composes two texts and an icon inside InkWashTheme and checks they are displayed. It then checks
 * the theme's fonts and icon through the packaged resources: bodyLarge must use InkKaiFamily, each
 * ResourceFont of InkKaiFamily and InkBrushFamily must be a font resource starting with the
 * expected header bytes, and the icon painter must measure 48 by 48.
 */
package com.evvorio.app.presentation.ui.theme

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.ResourceFont
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * InkWashTheme renders with its own R.font families and InkIcons drawables from the packaged
 * resources. A plain Application keeps App's network and push start-up out of this test.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ThemeTest {
    @get:Rule
    val composeRule = createComposeRule()

    @Test
    fun rendersThemeTypographyAndInkIcon() {
        // Assigned during composition and read after setContent returns.
        lateinit var icon: Painter
        composeRule.setContent {
            InkWashTheme {
                icon = painterResource(InkIcons.calendar)
                Column {
                    Text("观天知时", style = MaterialTheme.typography.bodyLarge)
                    Text("以墨问心", fontFamily = inkBrushFamily)
                    Icon(icon, contentDescription = "日历")
                }
            }
        }

        composeRule.onNodeWithText("观天知时").assertIsDisplayed()
        composeRule.onNodeWithText("以墨问心").assertIsDisplayed()
        composeRule.onNodeWithContentDescription("日历").assertIsDisplayed()
        // assertSame checks identity, so an equal but separate family fails.
        assertSame(InkKaiFamily, InkWashTypography.bodyLarge.fontFamily)
        // Every R.font id of the theme's families is a TrueType file in the packaged resources.
        val resources = ApplicationProvider.getApplicationContext<Application>().resources
        // The casts throw if a family is not a FontListFontFamily or a font is not a ResourceFont,
        // which fails the test.
        listOf(InkKaiFamily, InkBrushFamily).flatMap { (it as FontListFontFamily).fonts }.forEach {
            val id = (it as ResourceFont).resId
            assertEquals("font", resources.getResourceTypeName(id))
            // use closes the raw stream after reading its first four bytes.
            val header = resources.openRawResource(id).use { input -> input.readNBytes(4) }
            assertArrayEquals(byteArrayOf(0, 1, 0, 0), header)
        }
        // The placeholder icons are 48 x 48 px PNGs.
        assertEquals(Size(48f, 48f), icon.intrinsicSize)
    }
}

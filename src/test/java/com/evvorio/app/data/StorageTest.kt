/*
 * Saves data through TokenManager, HistoryManager and UserProfileManager and reads it back, using
 * the plain Application rather than the app class. Every write goes to EncryptedSharedPreferences,
 * which gets its keys from the in-memory keystore that the rule installs around each test. The
 * tests also open the preference files directly to check two things: stored values are not
 * readable as plain text, and a corrupt history entry survives a failed save.
 */
package com.evvorio.app.data

import android.app.Application
import android.content.Context
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The token, history and profile stores keep what they save, encrypted through
 * SecureStorageHelper.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageTest {

    /**
     * The provider must be registered before the first encrypted preferences file is opened. It is
     * removed again after each test.
     */
    @get:Rule
    val keyStore = FakeAndroidKeyStoreRule()

    /**
     * A getter, because the application object is only available once Robolectric has set up the
     * test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun tokenManagerKeepsTokenAndUser() {
        val user = UserSimpleInfo(7L, "lin", null, null, "林", null, "FEMALE", listOf("USER"))
        // Saving an expiry of 3600 seconds keeps `isLoggedIn` true when it is checked below.
        TokenManager.saveToken("jwt-abc", user, context, expiresIn = 3600)
        TokenManager.saveRefreshToken(context, "refresh-xyz")

        assertEquals("jwt-abc", TokenManager.getToken(context))
        assertEquals(user, TokenManager.getUserInfo(context))
        assertEquals("refresh-xyz", TokenManager.getRefreshToken(context))
        assertTrue(TokenManager.isLoggedIn(context))
        // The file on disk holds neither the key names nor the token in plain text.
        val raw = context.getSharedPreferences("auth_prefs_encrypted", Context.MODE_PRIVATE).all
        assertFalse(raw.containsKey("jwt_token"))
        assertFalse(raw.values.any { it.toString().contains("jwt-abc") })
    }

    @Test
    fun historyManagerKeepsRecords() {
        val date = LocalDate.of(1990, 5, 17)
        val time = LocalTime.of(8, 30)
        // `saveRecord` reports success as a boolean, so a failed write shows up here, not later.
        assertTrue(HistoryManager.saveRecord(context, ReadingType.BAZI, "排盘结果 - 林", "庚午 辛巳 丙子 壬辰", date, time))
        assertTrue(HistoryManager.saveRecord(context, ReadingType.QIMEN, "奇门问事", "吉", date, time))

        val records = HistoryManager.loadRecords(context)
        assertEquals(2, records.size)
        // `single` also fails if the type filter returns the QIMEN record or any duplicates.
        val bazi = HistoryManager.loadRecordsByType(context, ReadingType.BAZI).single()
        assertEquals("排盘结果 - 林", bazi.title)
        assertEquals(date, bazi.date)
        assertEquals(time, bazi.time)
    }

    @Test
    fun historyManagerDoesNotOverwriteHistoryThatItCannotRead() {
        // Writing through the same encrypted file and key makes HistoryManager read this broken
        // JSON as its stored history.
        val prefs = SecureStorageHelper.createEncryptedPrefs(context, "history_prefs_encrypted")
        prefs.edit().putString("history_json", "{\"records\": [oops").commit()

        // A save that cannot parse the existing history returns false rather than starting a new
        // list over it.
        assertFalse(HistoryManager.saveRecord(context, ReadingType.BAZI, "排盘", "庚午", LocalDate.of(1990, 5, 17), LocalTime.of(8, 30)))
        assertEquals("{\"records\": [oops", prefs.getString("history_json", null))
    }

    @Test
    fun userProfileManagerKeepsProfile() {
        val profile = UserProfileManager.createProfile(
            "林", Gender.FEMALE, LocalDate.of(1990, 5, 17), LocalTime.of(8, 30), "广东", "广州", true
        )
        assertTrue(UserProfileManager.saveProfile(profile, context))

        val loaded = UserProfileManager.loadProfile(context)!!
        // `updatedAt` is set again when the profile is saved. Copying the loaded value makes the
        // comparison cover every other field.
        assertEquals(profile.copy(updatedAt = loaded.updatedAt), loaded)
        assertEquals(LocalDate.of(1990, 5, 17), loaded.birthDate)
        assertEquals(Gender.FEMALE, loaded.genderType)
    }
}

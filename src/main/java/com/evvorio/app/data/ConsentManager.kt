/*
 * Records privacy consent as the policy version number in private SharedPreferences, so raising
 * the current version makes earlier consent stop counting.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences

object ConsentManager {
    private const val PREFS_NAME = "consent_prefs"
    private const val KEY_AGREED_VERSION = "privacy_agreed_version"
    const val CURRENT_POLICY_VERSION = 1

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun hasAgreed(context: Context): Boolean {
        // A missing key reads as 0, below any positive policy version, so no stored value means
        // not agreed.
        val ver = prefs(context).getInt(KEY_AGREED_VERSION, 0)
        return ver >= CURRENT_POLICY_VERSION
    }

    fun setAgreed(context: Context) {
        prefs(context).edit().putInt(KEY_AGREED_VERSION, CURRENT_POLICY_VERSION).apply()
    }

    /** Clears the stored consent so it must be given again */
    fun revoke(context: Context) {
        prefs(context).edit().remove(KEY_AGREED_VERSION).apply()
    }
}

/*
 * Holds the ink-wash icon set as Int drawable ids from the generated R class, so callers pick an
 * icon by name rather than by resource id. Several names share one drawable: person and profile
 * both read ic_ink_profile, the capitalized names copy their lowercase counterparts, and the
 * visibility pair reuses the info and close drawables. Two names that compare equal therefore draw
 * the same image.
 */
package com.evvorio.app.presentation.ui.theme

import com.evvorio.app.R

/**
 * Drawable resource ids for the app's ink-wash icon set.
 */
object InkIcons {
    val arrowBack: Int = R.drawable.ic_ink_arrow_back
    val chevronLeft: Int = R.drawable.ic_ink_chevron_left
    val chevronRight: Int = R.drawable.ic_ink_chevron_right
    val close: Int = R.drawable.ic_ink_close
    val save: Int = R.drawable.ic_ink_save
    val delete: Int = R.drawable.ic_ink_delete
    val deleteSweep: Int = R.drawable.ic_ink_delete_sweep
    val add: Int = R.drawable.ic_ink_add
    val logout: Int = R.drawable.ic_ink_logout
    val calendar: Int = R.drawable.ic_ink_calendar
    val clock: Int = R.drawable.ic_ink_clock
    val schedule: Int = R.drawable.ic_ink_schedule
    val check: Int = R.drawable.ic_ink_check
    val warning: Int = R.drawable.ic_ink_warning
    val info: Int = R.drawable.ic_ink_info
    val help: Int = R.drawable.ic_ink_help
    val person: Int = R.drawable.ic_ink_profile
    /**
     * Same drawable as profile further down, so changing that resource changes both names.
     */
    val location: Int = R.drawable.ic_ink_location
    val favorite: Int = R.drawable.ic_ink_favorite
    val money: Int = R.drawable.ic_ink_money
    val child: Int = R.drawable.ic_ink_child
    val work: Int = R.drawable.ic_ink_work
    val health: Int = R.drawable.ic_ink_health
    val link: Int = R.drawable.ic_ink_link
    val baziChart: Int = R.drawable.ic_ink_bazi_chart
    val familyDestiny: Int = R.drawable.ic_ink_family_destiny
    val notification: Int = R.drawable.ic_ink_notification
    val fortuneTip: Int = R.drawable.ic_ink_fortune_tip
    val alert: Int = R.drawable.ic_ink_alert
    val campaign: Int = R.drawable.ic_ink_campaign
    val home: Int = R.drawable.ic_ink_home
    val divination: Int = R.drawable.ic_ink_divination
    val profile: Int = R.drawable.ic_ink_profile

    // Names the profile rows use.
    @JvmField val Calendar: Int = calendar
    /**
     * Object properties initialize top to bottom, so these capitalized copies must stay below the
     * lowercase values they read; moved above them, they would copy 0.
     */
    @JvmField val Clock: Int = clock
    @JvmField val Location: Int = location
    @JvmField val Person: Int = person

    /**
     * The password show/hide toggle. The set has no eye icon: shown points at info, hidden at
     * close.
     */
    val visibility: Int = R.drawable.ic_ink_info
    val visibilityOff: Int = R.drawable.ic_ink_close
}

/*
 * Provides one module-internal Gson instance with default builder settings for shared reuse.
 */
package com.evvorio.app.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Gson 单例持有者
 */
internal object GsonHolder {
    /**
     * Created once, when the object is first accessed.
     */
    val gson: Gson = GsonBuilder().create()
}

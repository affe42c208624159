package com.evvorio.app.presentation.ui.navigation

import android.net.Uri

/**
 * App 内部深链路由。静态映射，只把内部 scheme 解析为 [Screen] 路由。
 *
 * 约定格式：
 * - `app://liuren`、`app://bazi`、`app://qimen`、`app://zeri`、
 *   `app://fortune`、`app://profile`、`app://checkin`、`app://history`… → 对应 Screen
 *   （host 即 section 名，不区分大小写）
 * - `/qimen`、`/liuren` 等相对路径同样映射（容错）
 * - 其余链接（含 `https://...` / `http://...`）返回 null
 */
object DeepLinkRouter {

    /** 把 actionUrl 解析为内部路由；非内部链接 / 无法解析返回 null。 */
    fun resolveInternalRoute(actionUrl: String): String? {
        // Trimming first keeps surrounding whitespace from hiding the scheme; any parse exception
        // becomes null.
        val uri = runCatching { Uri.parse(actionUrl.trim()) }.getOrNull() ?: return null
        // For relative paths only the first segment counts, so "/liuren/x" routes like "/liuren".
        return when {
            // app://liuren → host="liuren"
            uri.scheme == "app" -> routeFor(uri.host)
            // 相对路径 /liuren → path segment
            uri.scheme.isNullOrBlank() && uri.path?.startsWith("/") == true ->
                routeFor(uri.pathSegments.firstOrNull())
            else -> null
        }
    }

    /** 判断是否为外链（http/https）。 */
    fun isExternalUrl(actionUrl: String): Boolean {
        val scheme = runCatching { Uri.parse(actionUrl.trim()).scheme }.getOrNull()
        return scheme == "http" || scheme == "https"
    }

    /**
     * Lowercasing makes hosts case-insensitive. "moonphase" needs createRoute() because its route
     * holds a placeholder.
     */
    private fun routeFor(section: String?): String? = when (section?.lowercase()) {
        "message" -> Screen.Message.route
        "bazi" -> Screen.Bazi.route
        "qimen", "qimen-agent" -> Screen.Qimen.route
        "liuren" -> Screen.Liuren.route
        "zeri" -> Screen.Zeri.route
        "fortune" -> Screen.Fortune.route
        "moonphase" -> Screen.MoonPhase.createRoute()
        "asterism" -> Screen.Asterism.route
        "karma" -> Screen.Karma.route
        "profile" -> Screen.Profile.route
        "checkin" -> Screen.Checkin.route
        "history" -> Screen.History.route
        else -> null
    }
}

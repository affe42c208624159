/*
 * Each navigation destination is a singleton pairing a route string with a display title, and
 * destinations with arguments add createRoute to fill their placeholder. The companion groups
 * route roots into three bottom-tab sets. selectedTabIndex strips query and path arguments from
 * the current route before looking it up, so every destination inside a tab's subtree highlights
 * that tab. The sets are built anew on every read because they are getters.
 */
package com.evvorio.app.presentation.ui.navigation

sealed class Screen(val route: String, val title: String) {
    // 首页及各功能 —— 单例
    object Home : Screen("home", "首页")
    object Register: Screen("register", "注册")
    object Login : Screen("login", "登录")
    object Message : Screen("message", "消息")
    object Bazi : Screen("bazi", "八字")
    object Qimen : Screen("qimen", "奇门")
    object Liuren : Screen("liuren", "六壬")
    object Zeri : Screen("zeri", "择日")
    object Fortune : Screen("fortune", "运势")
    object Asterism : Screen("asterism", "星象")
    object Karma : Screen("karma", "积善")
    object Hehun : Screen("hehun", "合婚")

    // 参数导航（含参）
    object MoonPhase : Screen("moonPhase?focusPersonality={focusPersonality}", "月相") { 
        /**
         * With the default the result is "moonPhase?focusPersonality=false", which is the form
         * DeepLinkRouter returns for the "moonphase" link.
         */
        fun createRoute(focusPersonality: Boolean = false) = "moonPhase?focusPersonality=$focusPersonality"
    }
    object DivinationChat : Screen("divinationChat/{sessionId}", "卦象问答") { 
        /**
         * The text before the slash, "divinationChat", is the root that divinationTabRoutes
         * matches.
         */
        fun createRoute(sessionId: String) = "divinationChat/$sessionId"
    }
    object BaziChart : Screen("baziChart", "命盘")
    object DestinyProfile : Screen("destinyProfile", "命格画像")
    object BirthCelestial : Screen("birthCelestial", "出生天象")
    object XiuDetail : Screen("xiuDetail/{xiuName}", "星宿详情") { 
        fun createRoute(xiuName: String) = "xiuDetail/$xiuName"
    }
    object FamilyDestiny : Screen("familyDestiny", "家庭命理")

    // 问卦 Tab，底部 Tab 第二项
    object Divination : Screen("divination", "问卦")
    object Wenshi : Screen("wenshi", "问事")
    object StoryFortune : Screen("storyFortune", "故事问卦")
    object QuestionFortune : Screen("questionFortune", "易断抽签")

    // 我的 Tab 及相关页
    object Profile : Screen("profile", "我的")
    object Checkin : Screen("checkin", "签到")
    object History : Screen("history", "历史")
    object PushPreferences : Screen("pushPreferences", "推送设置")

    companion object {
        /** 底部 Tab 的固定顺序([首页, 问卦, 我的])。 */
        val bottomNavItems: List<Screen> get() = listOf(Home, Divination, Profile)

        // 各 Tab 子树的根路由(不含参数部分),供 selectedTabIndex 映射下标。
        val homeTabRoutes get() = setOf(
            Home.route, Bazi.route, Qimen.route, Liuren.route,
            Fortune.route, Zeri.route, Hehun.route, Karma.route,
            Asterism.route, "moonPhase"
        )
        /**
         * The literal "divinationChat" is used, as is "moonPhase" in homeTabRoutes, because
         * selectedTabIndex compares only the route root and the full pattern would never match.
         */
        val divinationTabRoutes get() = setOf(Divination.route, Wenshi.route, StoryFortune.route, QuestionFortune.route, "divinationChat")
        // 不含 Login/Register。
        val profileTabRoutes get() = setOf(
            Profile.route, History.route, Message.route, Checkin.route,
            FamilyDestiny.route, BaziChart.route, DestinyProfile.route, BirthCelestial.route
        )

        /** 底部栏下标:0=首页 Tab、1=问卦 Tab、2=我的 Tab。按栈根路由映射,不靠字面下标。 */
        fun selectedTabIndex(currentRoute: String?): Int {
            // The query is cut first, then the path: "moonPhase?focusPersonality=true" becomes
            // "moonPhase", and "xiuDetail/Jiao" becomes "xiuDetail"; a null route gives tab 0.
            val root = currentRoute?.substringBefore("?")?.substringBefore("/") ?: return 0
            // The sets are checked in the order home, divination, profile. Roots in none of them,
            // such as login, register, xiuDetail or pushPreferences, fall back to 0.
            return when {
                root in homeTabRoutes -> 0
                root in divinationTabRoutes -> 1
                root in profileTabRoutes -> 2
                else -> 0
            }
        }
    }
}

/** Stands in for the app's API server: accounts (/auth/..., /users/me) and the check-in and share points of /users. */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.security.MessageDigest
import java.security.SecureRandom

/** One account; the password is kept only as a salted SHA-256 hash (null for an account made by SMS login). */
class Account(val id: Long, val username: String, val email: String?, val phone: String?, val createdAt: String) {
    var nickname: String? = null
    var avatar: String? = null
    var gender: String? = null
    var birthDate: String? = null
    var birthTime: String? = null
    var birthLocation: String? = null
    var bio: String? = null
    var phoneVerified = false
    var lastLoginTime: String? = null
    var salt: String = ""
    var passwordHash: String? = null
    val roles = listOf("USER")
}

/** The accounts and the SMS codes sent, in memory. */
class Accounts {
    private val byId = LinkedHashMap<Long, Account>()
    private val smsCodes = HashMap<String, Pair<String, Long>>()
    private val random = SecureRandom()
    private var nextId = 10001L

    @Synchronized
    fun byId(id: Long): Account? = byId[id]

    /** The account whose username, email or phone is [account]. */
    @Synchronized
    fun find(account: String): Account? =
        byId.values.firstOrNull { it.username == account || it.email == account || it.phone == account }

    @Synchronized
    fun create(username: String, email: String?, phone: String?, password: String?): Account {
        if (byId.values.any { it.username == username }) throw StubError(409, "用户名已存在")
        if (email != null && byId.values.any { it.email == email }) throw StubError(409, "邮箱已被注册")
        val account = Account(nextId++, username, email, phone, StubServer.now())
        if (password != null) {
            account.salt = hex(ByteArray(16).also { random.nextBytes(it) })
            account.passwordHash = hash(account.salt, password)
        }
        byId[account.id] = account
        return account
    }

    @Synchronized
    fun remove(id: Long) {
        byId.remove(id)
    }

    fun passwordMatches(account: Account, password: String): Boolean =
        account.passwordHash != null && MessageDigest.isEqual(
            account.passwordHash!!.toByteArray(), hash(account.salt, password).toByteArray()
        )

    /** Makes a 6-digit code for [phone], valid 5 minutes, and "sends" it: the stand-in logs it to stdout. */
    @Synchronized
    fun sendSmsCode(phone: String) {
        val code = "%06d".format(random.nextInt(1_000_000))
        smsCodes[phone] = code to System.currentTimeMillis() + SMS_CODE_MILLIS
        println("[stand-in SMS] $phone 验证码: $code（5分钟内有效）")
    }

    /** The code last sent to [phone] and not yet used, as the phone would show it. */
    @Synchronized
    fun lastSmsCode(phone: String): String? = smsCodes[phone]?.first

    /** True if [code] is the unexpired code sent to [phone]; a matching code is used up. */
    @Synchronized
    fun consumeSmsCode(phone: String, code: String): Boolean {
        val (sent, expiresAt) = smsCodes[phone] ?: return false
        if (sent != code || System.currentTimeMillis() > expiresAt) return false
        smsCodes.remove(phone)
        return true
    }

    private fun hash(salt: String, password: String) =
        hex(MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()))

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    companion object {
        const val SMS_CODE_MILLIS = 5 * 60 * 1000L
    }
}

/** The accounts of [StubServer]. */
val StubServer.accounts: Accounts get() = state(Accounts::class) { Accounts() }

/** The account of the call's Bearer token; 401 if it was deleted since. */
fun StubServer.account(call: StubCall): Account =
    accounts.byId(call.user) ?: throw StubError(401, "用户不存在或已注销")

/** The code last sent to [phone] (what the user reads off the phone). */
fun StubServer.lastSmsCode(phone: String): String? = accounts.lastSmsCode(phone)

/**
 * POST /auth/register, /auth/login, /auth/sms-code, /auth/sms-login, /auth/refresh; GET/PUT/DELETE /users/me;
 * POST /users/checkin and /users/share-confirm.
 */
object AccountsArea : StubArea {
    private const val CHECKIN_POINTS = 10
    private const val SHARE_POINTS = 5
    private val PHONE = Regex("^1\\d{10}$")
    private val GENDERS = setOf("MALE", "FEMALE", "OTHER", "SECRET")
    private val GENDER_NAMES = mapOf("MALE" to "男", "FEMALE" to "女", "OTHER" to "其他", "SECRET" to "保密")

    override fun install(server: StubServer) {
        server.post("/auth/register", auth = false) { call ->
            val password = call.required("password")
            if (password.length < 8 || password.none { it.isUpperCase() } || password.none { it.isLowerCase() } ||
                password.none { it.isDigit() }
            ) {
                throw StubError(400, "密码至少8个字符，需包含大写字母、小写字母和数字")
            }
            val email = call.required("email")
            if (!email.contains("@")) throw StubError(400, "邮箱格式不正确")
            val account = server.accounts.create(call.required("username"), email, null, password)
            account.nickname = call.str("nickname")
            ok(login(server, account), "注册成功")
        }
        server.post("/auth/login", auth = false) { call ->
            val account = server.accounts.find(call.required("account"))
            if (account == null || !server.accounts.passwordMatches(account, call.required("password"))) {
                throw StubError(401, "用户名或密码错误")
            }
            ok(login(server, account), "登录成功")
        }
        server.post("/auth/sms-code", auth = false) { call ->
            val phone = call.required("phone")
            if (!PHONE.matches(phone)) throw StubError(400, "手机号格式不正确")
            server.accounts.sendSmsCode(phone)
            ok(null, "验证码已发送")
        }
        server.post("/auth/sms-login", auth = false) { call ->
            val phone = call.required("phone")
            if (!server.accounts.consumeSmsCode(phone, call.required("code"))) {
                throw StubError(400, "验证码错误或已过期")
            }
            val account = server.accounts.find(phone) ?: server.accounts.create("user_$phone", null, phone, null)
                .also { it.nickname = "用户" + phone.takeLast(4) }
            account.phoneVerified = true
            ok(login(server, account), "登录成功")
        }
        server.post("/auth/refresh", auth = false) { call ->
            val userId = server.verifyToken(call.str("refreshToken"), "refresh")
            val account = server.accounts.byId(userId) ?: throw StubError(401, "用户不存在或已注销")
            ok(authData(server, account), "刷新成功")
        }
        server.get("/users/me") { call -> ok(profile(server.account(call))) }
        server.put("/users/me") { call ->
            val account = server.account(call)
            val gender = call.str("gender")
            if (gender != null && gender !in GENDERS) throw StubError(400, "性别取值不正确")
            synchronized(account) {
                call.str("nickname")?.let { account.nickname = it }
                call.str("avatar")?.let { account.avatar = it }
                gender?.let { account.gender = it }
                call.str("birthDate")?.let { account.birthDate = it }
                call.str("birthTime")?.let { account.birthTime = it }
                call.str("birthLocation")?.let { account.birthLocation = it }
                call.str("bio")?.let { account.bio = it }
            }
            ok(profile(account), "更新成功")
        }
        server.delete("/users/me") { call ->
            server.accounts.remove(server.account(call).id)
            ok(null, "账号已注销")
        }
        server.post("/users/checkin") { call ->
            val account = server.account(call)
            val txn = server.points.awardOncePerDay(account, CHECKIN_POINTS, "每日签到", "每日签到奖励")
            if (txn != null) {
                award("签到成功", CHECKIN_POINTS, "签到成功，获得${CHECKIN_POINTS}积分")
            } else {
                award("今日已签到", 0, "今日已签到，明日再来")
            }
        }
        server.post("/users/share-confirm") { call ->
            val account = server.account(call)
            val shareType = call.required("shareType")
            val txn = server.points.awardOncePerDay(account, SHARE_POINTS, "分享奖励", "分享 $shareType")
            if (txn != null) {
                award("分享成功", SHARE_POINTS, "分享成功，获得${SHARE_POINTS}积分")
            } else {
                award("今日分享奖励已领取", 0, "今日分享奖励已领取")
            }
        }
    }

    private fun award(data: String, points: Int, pointsMessage: String) =
        ok(data, data, mapOf("pointsEarned" to points, "pointsMessage" to pointsMessage))

    private fun login(server: StubServer, account: Account): Map<String, Any?> {
        account.lastLoginTime = StubServer.now()
        return authData(server, account)
    }

    /** AuthData: a fresh access token (lifetime = expiresIn) and refresh token. */
    private fun authData(server: StubServer, account: Account) = linkedMapOf(
        "token" to server.issueToken(account.id, "access", server.tokenLifetimeSeconds),
        "tokenType" to "Bearer",
        "expiresIn" to server.tokenLifetimeSeconds,
        "user" to linkedMapOf(
            "id" to account.id, "username" to account.username, "email" to account.email, "phone" to account.phone,
            "nickname" to account.nickname, "avatar" to account.avatar, "gender" to account.gender,
            "roles" to account.roles
        ),
        "refreshToken" to server.issueToken(account.id, "refresh", server.refreshLifetimeSeconds)
    )

    /** UserProfileDetail. */
    private fun profile(a: Account) = linkedMapOf(
        "id" to a.id, "username" to a.username, "email" to a.email, "phone" to a.phone, "nickname" to a.nickname,
        "avatar" to a.avatar, "gender" to a.gender, "genderDisplayName" to a.gender?.let { GENDER_NAMES[it] },
        "birthDate" to a.birthDate, "birthTime" to a.birthTime, "birthLocation" to a.birthLocation, "bio" to a.bio,
        "status" to "ACTIVE", "statusDisplayName" to "正常", "emailVerified" to false,
        "phoneVerified" to a.phoneVerified, "lastLoginTime" to a.lastLoginTime, "createdAt" to a.createdAt,
        "roles" to a.roles
    )
}

/** Stands in for the app's API server: the points ledger and /points/my, /points/my/transactions. */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate

/** One ledger entry, with the fields of the app's PointsTransactionData. */
data class PointsTransaction(
    val id: Long,
    val userId: Long,
    val username: String,
    val points: Int,
    val type: String,
    val typeDisplayName: String,
    val status: String,
    val statusDisplayName: String,
    val title: String,
    val description: String?,
    val balanceBefore: Int,
    val balanceAfter: Int,
    val createdAt: String,
    val completedAt: String
)

/** Every user's points as a ledger; a balance is the sum of the user's entries. */
class PointsLedger {
    private val entries = mutableListOf<PointsTransaction>()

    @Synchronized
    fun of(userId: Long): List<PointsTransaction> = entries.filter { it.userId == userId }

    /**
     * Adds [points] for [account] unless an entry with the same [title] and [description] was already made today;
     * returns the new entry, or null if there was one.
     */
    @Synchronized
    fun awardOncePerDay(account: Account, points: Int, title: String, description: String): PointsTransaction? {
        val today = LocalDate.now().toString()
        val mine = of(account.id)
        if (mine.any { it.title == title && it.description == description && it.createdAt.startsWith(today) }) {
            return null
        }
        val before = mine.sumOf { it.points }
        val now = StubServer.now()
        val txn = PointsTransaction(
            entries.size + 1L, account.id, account.username, points, "EARN", "获得", "COMPLETED", "已完成",
            title, description, before, before + points, now, now
        )
        entries += txn
        return txn
    }

    /** Takes [points] from [account] as one entry; returns null, taking nothing, when the balance is short. */
    @Synchronized
    fun spend(account: Account, points: Int, title: String, description: String): PointsTransaction? {
        val before = of(account.id).sumOf { it.points }
        if (before < points) return null
        val now = StubServer.now()
        val txn = PointsTransaction(
            entries.size + 1L, account.id, account.username, -points, "SPEND", "消费", "COMPLETED", "已完成",
            title, description, before, before - points, now, now
        )
        entries += txn
        return txn
    }
}

/** The points ledger of [StubServer]. */
val StubServer.points: PointsLedger get() = state(PointsLedger::class) { PointsLedger() }

/** GET /points/my and GET /points/my/transactions?page=&size= (newest first). */
object PointsArea : StubArea {
    override fun install(server: StubServer) {
        server.get("/points/my") { call ->
            val account = server.account(call)
            val mine = server.points.of(account.id)
            val balance = mine.sumOf { it.points }
            ok(
                linkedMapOf(
                    "id" to account.id, "userId" to account.id, "totalPoints" to balance,
                    "availablePoints" to balance, "frozenPoints" to 0,
                    "lifetimePoints" to mine.filter { it.points > 0 }.sumOf { it.points },
                    "lastTransactionTime" to mine.lastOrNull()?.createdAt, "createdAt" to account.createdAt
                )
            )
        }
        server.get("/points/my/transactions") { call ->
            val account = server.account(call)
            val page = call.intParam("page", 0)
            val size = call.intParam("size", 20)
            if (page < 0 || size !in 1..100) throw StubError(400, "分页参数不正确")
            val mine = server.points.of(account.id).asReversed()
            ok(
                linkedMapOf(
                    "content" to mine.drop(page * size).take(size),
                    "totalElements" to mine.size,
                    "totalPages" to (mine.size + size - 1) / size,
                    "number" to page,
                    "size" to size
                )
            )
        }
    }
}

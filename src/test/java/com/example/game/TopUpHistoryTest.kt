package com.example.game

import android.graphics.Color
import cn.seltazo.assis.basic.widgets.loading_layout.LoadingLayout
import cn.seltazo.assis.basic.widgets.statelayout.State
import cn.seltazo.assis.des.form.core.SmartTable
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.server.ApiError
import standin.server.ChargeRoutes

/** Job 22's history: pages of ten orders, pull up for more, pull down for the first page again, statuses in their colours. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopUpHistoryTest {

    private val host = HostDriver()
    private val ui = CentreKit(host)

    @Test
    fun historyPagesRefreshesAndColoursEachStatus() {
        val state = host.server.state
        val user = state.users.create("history1", "secret1")
        val orders = (1..12).map { state.transfers.add(user.uid, state.settings.transferTypes[0], 6.0 * it, 0.83 * it, "11:$it", listOf("r$it.png")) }
        state.reviewTopUp(orders[0].order, true)
        state.reviewTopUp(orders[1].order, false)
        val game = host.start()
        host.signIn(game, "history1", create = false)
        ui.open(game)
        ui.press("Top up")
        assertTrue(host.waitUntil { orderIds().size == 10 })
        // newest first
        assertEquals(orders.reversed().take(10).map { it.order }, orderIds())
        assertTrue(ui.tableCells().contains("Under review" to Color.parseColor("#FFA800")))

        // pull up while the server fails: the rows show again and the next pull asks page 2 again
        host.server.route("/transferPayList") { throw ApiError.fail("Busy") }
        assertTrue(host.waitUntil { refresh().autoLoadMore() })
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/transferPayList" && it.code == ApiError.FAIL } })
        host.settle(300)
        assertEquals(State.Content, loading().state)
        ChargeRoutes.install(host.server)
        // pull up: page 2 is added
        assertTrue(host.waitUntil { refresh().autoLoadMore() })
        assertTrue(host.waitUntil { orderIds().size == 12 })
        table().scrollTo(0, 10_000)
        host.pump()
        val last = ui.tableCells()
        assertTrue(last.toString(), last.contains("Refused" to Color.parseColor("#FF0000")))
        assertTrue(last.toString(), last.contains("Credited" to Color.parseColor("#2BBF6A")))
        // page 3 is empty: the rows stay
        assertTrue(host.waitUntil { refresh().autoLoadMore() })
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/transferPayList" && it.params["page"] == "3" } })
        host.settle(500)
        assertEquals(12, orderIds().size)

        state.reviewTopUp(orders[11].order, true)
        // pull down: page 1 replaces the rows
        assertTrue(host.waitUntil { refresh().autoRefresh() })
        assertTrue(host.waitUntil { orderIds().size == 10 })
        table().scrollTo(0, 0)
        host.pump()
        assertEquals("Credited" to Color.parseColor("#2BBF6A"), ui.tableCells().first { it.first == "Credited" || it.first == "Under review" })
    }

    private fun table() = find(host.top().window.decorView) { it is SmartTable<*> } as SmartTable<*>
    private fun loading() = find(host.top().window.decorView) { it is LoadingLayout } as LoadingLayout
    private fun refresh() = find(host.top().window.decorView) { it is SmartRefreshLayout } as SmartRefreshLayout

    /** The order numbers of the table's rows (its first column), as far as the user can scroll. */
    private fun orderIds(): List<String> = table().columns.firstOrNull()?.let { c -> generateSequence(0) { it + 1 }.map { c.formatData(it) }.takeWhile { it != null }.map { it.toString() }.toList() }.orEmpty()
}

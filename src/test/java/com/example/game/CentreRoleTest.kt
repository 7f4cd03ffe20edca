package com.example.game

import cn.seltazo.assis.apresent.PresentPackActivityJin
import cn.seltazo.assis.auth.AuthActivityJin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 5: the game's role reports (create, enter, level up) reach /role; exit tells the host. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = EXAMPLE_SCREEN)
class CentreRoleTest {

    private val host = HostDriver()

    /**
     * Filtering by uid keeps calls of other accounts in the same server log from counting.
     */
    private fun roleCalls(uid: String) = host.server.calls.filter { it.path == "/role" && it.params["uid"] == uid }

    private fun report(game: GameActivity, button: String, uid: String) {
        // The count is taken before the click, so the wait passes only once one more /role call
        // for this uid arrives; the assertion fails if none comes.
        val before = roleCalls(uid).size
        game.findButton(button).performClick()
        assertTrue(host.waitUntil { roleCalls(uid).size > before })
    }

    @Test
    fun reportsReachRoleAndLaterRequestsCarryTheRole() {
        val game = host.startGame()
        host.signInAs(game, "role-ann")
        val uid = host.server.state.users.byAccount("role-ann")!!.uid
        report(game, "Create role", uid)
        report(game, "Enter game", uid)
        report(game, "Level up", uid)

        // States follow the button order: Create role sends 1, Enter game 2, Level up 3.
        assertEquals(listOf("1", "2", "3"), roleCalls(uid).map { it.params["state"] })
        val sent = roleCalls(uid).last().params
        assertEquals(listOf("role-1", "Hero", "1", "Zone 1", "2"), listOf("gid", "name", "server", "area", "level").map { sent[it] })
        val kept = host.server.state.roles.of(uid).single()
        // The server keeps a single role for the uid: its first report had state 1 and its level
        // is the 2 the level-up sent.
        assertEquals("1" to "2", kept.reports.first() to kept.level)

        // a later request (the gift packs, from the floating icon) carries the role as GamePartDelegate.roleInfo() has it
        assertTrue(host.waitUntil { floatIcon(game) != null })
        touch(floatIcon(game)!!)
        host.waitFor(PresentPackActivityJin::class.java)
        assertTrue(host.waitUntil { host.server.calls.any { it.path == "/package" } })
        val pack = host.server.calls.last { it.path == "/package" }.params
        // The same values as the last /role call, under other parameter names: level "2" and
        // server "1".
        assertEquals(listOf("role-1", "Hero", "2", "Zone 1", "1"),
            listOf("roleId", "roleName", "roleLevel", "serverName", "serverId").map { pack[it] })

        // Closing the user centre and settling puts the game screen back on top before Exit is
        // clicked.
        host.top().finish()
        host.settle(300)
        game.findButton("Exit").performClick()
        assertEquals("exit", game.agent.events.last().name)
    }

    @Test
    fun aReportWhileSignedOutOpensSignInAndSignOutForgetsTheRole() {
        val game = host.startGame()
        game.findButton("Logout").performClick()
        host.settle(300)
        val before = host.server.calls.size
        game.findButton("Create role").performClick()
        host.waitFor(AuthActivityJin::class.java)
        host.settle(300)
        // Only calls made after the click are checked, so earlier startup traffic doesn't count.
        assertTrue(host.server.calls.drop(before).none { it.path == "/role" })
        host.top().pressBack()
        host.settle(500)

        host.signInAs(game, "role-ben")
        val ben = host.server.state.users.byAccount("role-ben")!!.uid
        report(game, "Level up", ben)
        host.signInAs(game, "role-cat")
        // the sign-in after the sign-out carried no role; the next user's role is kept apart
        assertNull(host.server.calls.last { it.path == "/login" }.params["roleId"])
        val cat = host.server.state.users.byAccount("role-cat")!!.uid
        report(game, "Level up", cat)
        // Role-ben's role keeps its level 2 after role-cat's report stored 3.
        assertEquals("2", host.server.state.roles.of(ben).single().level)
        assertEquals("3", host.server.state.roles.of(cat).single().level)
    }
}

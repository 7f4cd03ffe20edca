package com.example.game

import cn.seltazo.assis.auth.AuthActivityJin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B -ntp test -Dtest=ExampleRun`): runs the example game under
 * Robolectric against the stand-in server, presses Initialize and Login, prints what each screen
 * shows and the events the game received, and saves PNGs of the screens under target/.
 * Not part of the test suite (its name matches none of Surefire's test patterns).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = EXAMPLE_SCREEN)
class ExampleRun {

    @Test
    fun run() {
        val host = HostDriver()
        println("Stand-in server: ${host.server.baseUrl}")
        val game = host.start()
        host.settle()
        show(host, "game screen", "target/example-game.png")

        click(game, "Initialize")
        click(game, "Login")
        host.waitFor(AuthActivityJin::class.java)
        host.waitUntil { host.server.calls.any { it.path == "/config" } }
        host.settle(2_000)
        show(host, "login screen", "target/example-login.png")
        println("Requests the server answered:")
        host.server.calls.forEach { println("  $it") }
        println("Events the game received:")
        game.agent.events.forEach { println("  $it") }
    }

    private fun click(game: GameActivity, label: String) {
        println("> press $label")
        game.findButton(label).performClick()
    }

    private fun show(host: HostDriver, name: String, png: String) {
        println("== ${name}: ${host.top().javaClass.name}")
        host.screenText().forEach { println("  | $it") }
        println("  saved ${host.screenshot(File(png)).absolutePath}")
    }
}

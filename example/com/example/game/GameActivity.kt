// The example host: the part a game writes around the SDK and no more. A game screen that creates
// the SDK's channel agent (com.rensarix.game.MainAgent), forwards its lifecycle to it, has one
// button per MainAgent call and shows every event the game framework (the ChannelAgent stand-in)
// receives from the SDK. The app's Application is the SDK's ArenTryApplication (manifest).
package com.example.game

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.nirvana.android.ActivityManager
import com.nirvana.channel.ChannelAgent
import com.rensarix.game.MainAgent
import org.json.JSONObject

/**
 * A button tap runs its MainAgent call on the main thread, and the agent's events come back
 * through the listener set in onCreate to be added to the on-screen log.
 */
class GameActivity : Activity() {

    /**
     * This single agent serves every button and every lifecycle override below, so all SDK calls
     * from this screen go through one instance.
     */
    val agent = MainAgent()
    /**
     * Assigned in screen(), which onCreate runs before it sets the event listener, so showEvent
     * can never find it unassigned.
     */
    lateinit var events: TextView
    lateinit var price: EditText
    lateinit var giftPack: CheckBox
    /**
     * Starts at 1 and only grows. The Level up button raises it before reporting, so the first
     * press reports level 2.
     */
    private var roleLevel = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onResume registers the activity again, so ActivityManager holds the resumed activity
        // even after another activity has replaced it.
        ActivityManager.setActivity(this)
        setContentView(screen())
        // The listener is set before agent.onCreate, so it also catches events raised during that
        // call. runOnUiThread moves each event onto the main thread before it touches the
        // TextView.
        agent.setEventListener { event -> runOnUiThread { showEvent(event) } }
        agent.onCreate(savedInstanceState)
    }

    private fun screen(): ViewGroup {
        val column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        column.addView(TextView(this).apply { text = "Example game"; textSize = 20f })
        // Each call makes a new horizontal row and adds it to the column at once, so rows appear
        // in the order they are made.
        val row = { LinearLayout(this).also { column.addView(it) } }
        var buttons = row()
        fun button(label: String, action: () -> Unit) {
            // Starts a new row at every third button, so the nine buttons fill three rows of
            // three.
            if (buttons.childCount == 3) buttons = row()
            buttons.addView(Button(this).apply { text = label; setOnClickListener { action() } })
        }
        button("Initialize") { agent.initialize() }
        button("Login") { agent.login("") }
        button("Logout") { agent.logout("") }
        // The price table is sent as a string through reserveCallback, before any Pay tap uses a
        // price.
        button("Price table") { agent.reserveCallback(PRICE_TABLE) }
        button("Pay") { pay() }
        button("Create role") { agent.reportCreateRole(role()) }
        button("Enter game") { agent.reportLoginRole(role()) }
        // The increment comes before role() builds the JSON, so the report carries the new level.
        button("Level up") { roleLevel++; agent.reportLevelUp(role()) }
        button("Exit") { agent.onExit() }
        // Made after the last button, so the price field and the gift-pack box sit on their own
        // row below the buttons.
        val payRow = row()
        // The default of 6 is one of the keys in PRICE_TABLE.
        price = EditText(this).apply { hint = "Price"; setText("6"); minEms = 4 }
        giftPack = CheckBox(this).apply { text = "Gift pack" }
        payRow.addView(price)
        payRow.addView(giftPack)
        column.addView(TextView(this).apply { text = "Events from the SDK:" })
        events = TextView(this)
        column.addView(events)
        return ScrollView(this).apply { addView(column) }
    }

    private fun showEvent(event: ChannelAgent.Event) {
        // Only appends and never clears, so the log grows for as long as the activity lives.
        events.append("$event\n")
    }

    /** The role as the game reports it (MainAgent.submitExtraData reads every key). */
    fun role(): String = JSONObject()
        .put("RoleID", "role-1").put("RoleLevel", roleLevel.toString()).put("RoleName", "Hero")
        .put("ZoneID", "1").put("ZoneName", "Zone 1").put("VIP", "0").put("CreateTime", 1700000000)
        .put("GuildName", "Guild").put("UserID", "player-1").put("Diamond", 0).put("roleCapability", "100")
        .toString()

    /** A purchase: the JSON keys MainAgent.pay reads, and an order id whose third field from the end is the gift-pack flag. */
    fun pay() {
        // Empty or non-numeric text gives 0.0, and pay is still called with that amount.
        val amount = price.text.toString().toDoubleOrNull() ?: 0.0
        // Built from the role JSON, so the purchase also carries every role key, with the product
        // keys added on top.
        val json = JSONObject(role())
            .put("ProductDesc", "Diamonds").put("ProductName", "Diamonds x60").put("Ratio", 10)
        // Example: at time 123 ms with the gift-pack box checked, the id is "G123|1|1|player-1".
        val orderId = "G${System.currentTimeMillis()}|${if (giftPack.isChecked) 1 else 0}|1|player-1"
        agent.pay(json.toString(), orderId, "diamonds", amount)
    }

    override fun onStart() { super.onStart(); agent.onStart() }
    override fun onRestart() { super.onRestart(); agent.onRestart() }
    override fun onResume() { super.onResume(); ActivityManager.setActivity(this); agent.onResume() }
    /**
     * Pause, stop and destroy tell the agent before calling super. The start-side callbacks above
     * call super first.
     */
    override fun onPause() { agent.onPause(); super.onPause() }
    override fun onStop() { agent.onStop(); super.onStop() }
    override fun onDestroy() { agent.onDestroy(); super.onDestroy() }
    override fun onNewIntent(intent: Intent) { super.onNewIntent(intent); agent.onNewIntent(intent) }
    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); agent.onSaveInstanceState(outState) }
    override fun onConfigurationChanged(newConfig: Configuration) { super.onConfigurationChanged(newConfig); agent.onConfigurationChanged(newConfig) }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        agent.onActivityResult(requestCode, resultCode, data)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        agent.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * The agent sees the key first. The default handling runs only when the agent returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = agent.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    /**
     * Unlike onKeyDown, super always runs after the agent, so the agent cannot hold back the
     * default back handling.
     */
    @Deprecated("forwarded to the agent as the framework does")
    override fun onBackPressed() { agent.onBackPressed(); super.onBackPressed() }

    companion object {
        /** reserveCallback's price table: integer game price -> dollar amount. */
        const val PRICE_TABLE = """{"y_type":"dollar_json","data":"{\"6\":\"0.99\",\"30\":\"4.99\",\"68\":\"9.99\",\"128\":\"19.99\"}"}"""
    }
}

// Stand-in for the SDK's server: the example game's identity and where the server listens, and
// the manifest `BaseUrl` value that points the SDK at it.
package standin.server

import java.net.Inet6Address
import java.net.InetAddress

/**
 * The example game's GameID/GameKey (the manifest meta-data `GameID`/`GameKey` must hold the same
 * values) and the loopback port.
 *
 * Port scheme: the manifest `BaseUrl` is fixed when the app is built, so the server listens on a
 * fixed loopback port, [DEFAULT_PORT], unless the system property `standin.server.port` names
 * another. The same property feeds [manifestBaseUrl], so the manifest value and the running server
 * agree as long as both are made with the same setting. (Port 0 means "any free port" and suits
 * only tests that do not go through the manifest.) Once the SDK has the `/api` answer it uses the
 * `url` in it, which is always the running server's own address.
 */
object StandInDefaults {
    const val GAME_ID = "10001"
    const val GAME_KEY = "example-game-key"
    const val DEFAULT_PORT = 18765
    const val PORT_PROPERTY = "standin.server.port"

    @JvmStatic
    fun port(): Int = System.getProperty(PORT_PROPERTY)?.trim()?.toIntOrNull() ?: DEFAULT_PORT

    /** The loopback address the server binds to. */
    @JvmStatic
    fun loopback(): InetAddress = InetAddress.getLoopbackAddress()

    /** `http://<loopback>:<port>`, with no trailing slash: the SDK appends paths such as "/api". */
    @JvmStatic
    @JvmOverloads
    fun baseUrl(port: Int = port()): String {
        val address = loopback()
        val host = if (address is Inet6Address) "[${address.hostAddress}]" else address.hostAddress
        return "http://$host:$port"
    }

    /** The manifest meta-data `BaseUrl` value: [baseUrl] encrypted the way JinSettings decrypts it. */
    @JvmStatic
    @JvmOverloads
    fun manifestBaseUrl(port: Int = port(), gameId: String = GAME_ID, gameKey: String = GAME_KEY): String =
        SdkWire(gameId, gameKey).encryptBaseUrl(baseUrl(port))

    /** Prints the manifest `BaseUrl` value; the first argument, if any, is the port. */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.firstOrNull()?.toIntOrNull() ?: port()
        println("GameID   = $GAME_ID")
        println("GameKey  = $GAME_KEY")
        println("base URL = ${baseUrl(port)}")
        println("BaseUrl  = ${manifestBaseUrl(port)}")
    }
}

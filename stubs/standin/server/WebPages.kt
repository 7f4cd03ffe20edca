// Stand-in for the SDK's server: the plain web pages it serves by GET: the terms and privacy pages
// (JinApi.serviceIdeal/policyIdeal/registerProtocol), the pages the gift-pack banners and the
// profile's link rows open (HttpHelper.webUrl adds the encrypted common params, which these pages
// decrypt to greet the user), and the update download page.
package standin.server

object WebPages {

    @JvmStatic
    fun install(server: StandInServer) {
        server.page("/service.html") { _, query -> terms(server, query) }
        server.page("/policy.html") { _, query -> policy(server, query) }
        server.page("/registerProtocol.html") { _, query -> registerProtocol(server, query) }
        server.page("/pages/") { path, query -> linkPage(server, path, query) }
    }

    private fun terms(server: StandInServer, query: Map<String, String>) = StandInServer.Content.html(
        Html.page("Terms of Service", """
            <p>Game ${Html.esc(query["game"].orEmpty())}: these terms govern your use of ${Html.esc(server.state.settings.companyInformation)}'s game.</p>
            <h3>1. Your account</h3><p>Keep your password to yourself. One person, one account.</p>
            <h3>2. Purchases</h3><p>Items bought in the game are delivered to the signed-in account and are not refundable once used.</p>
            <h3>3. Conduct</h3><p>Cheating, selling accounts and abusing other players lead to a ban.</p>
        """.trimIndent())
    )

    private fun policy(server: StandInServer, query: Map<String, String>) = StandInServer.Content.html(
        Html.page("Privacy Policy", """
            <p>Game ${Html.esc(query["game"].orEmpty())}. ${Html.esc(server.state.settings.companyInformation)} keeps your account name,
            bound mobile number and third-party ids to sign you in, and your orders to deliver what you buy.</p>
            <p>We do not sell your data. Ask customer service to delete your account at any time.</p>
        """.trimIndent())
    )

    private fun registerProtocol(server: StandInServer, query: Map<String, String>) = StandInServer.Content.html(
        Html.page("Registration Agreement", """
            <p>Game ${Html.esc(query["game"].orEmpty())}: by creating an account you accept the Terms of Service and the Privacy Policy
            of ${Html.esc(server.state.settings.companyInformation)}.</p>
        """.trimIndent())
    )

    /**
     * /pages/event/<id> (gift-pack banners), /pages/profile/<id> (profile link rows),
     * /pages/download (the update). The page names the signed-in user when the query carries the
     * SDK's encrypted params, has a button that calls the SDK web view's JS bridge
     * (androidObject.notify_2) and a link to pay_success.html, which closes the SDK's web page screen.
     */
    private fun linkPage(server: StandInServer, path: String, query: Map<String, String>): StandInServer.Content? {
        val parts = path.removePrefix("/pages/").split('/').filter { it.isNotEmpty() }
        val title = when (parts.firstOrNull()) {
            "event" -> "Event ${Html.esc(parts.getOrElse(1) { "" })}"
            "profile" -> when (parts.getOrNull(1)) {
                "news" -> "Game news"
                "website" -> "Official website"
                else -> "Page ${Html.esc(parts.getOrElse(1) { "" })}"
            }
            "download" -> "Download the latest version"
            else -> return null
        }
        val who = signedInUser(server, query)?.let { "<p>Signed in as <b>${Html.esc(it.nick)}</b> (uid ${it.uid}).</p>" }.orEmpty()
        val body = when (parts.first()) {
            "download" -> "<p>Version ${Html.esc(server.state.settings.latestEdition)} of the game is ready. " +
                "This test server has no package to download.</p>"
            else -> "<p>This page is served by the test server.</p>$who" +
                "<p><button id=\"notify\" onclick=\"if(window.androidObject){window.androidObject.notify_2();}" +
                "document.getElementById('notified').innerText='sent';\">Notify the app</button> <span id=\"notified\"></span></p>" +
                "<p><a id=\"done\" href=\"/pay_success.html?from=${Html.attr(path)}\">Done</a></p>"
        }
        return StandInServer.Content.html(Html.page(title, body))
    }

    /** The user named by the encrypted `data` of a webUrl query (uid and token), or null. */
    internal fun signedInUser(server: StandInServer, query: Map<String, String>): User? {
        val json = server.wire.decryptData(query["data"].orEmpty()) ?: return null
        return try {
            val obj = com.google.gson.JsonParser.parseString(json).asJsonObject
            val uid = obj["uid"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            val token = obj["token"]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
            if (uid.isNotEmpty() && server.state.tokens.check(uid, token)) server.state.users.byUid(uid) else null
        } catch (e: RuntimeException) {
            null
        }
    }
}

/** Small HTML helpers for the served pages. */
internal object Html {
    fun esc(text: String): String = buildString {
        for (c in text) when (c) {
            '<' -> append("&lt;")
            '>' -> append("&gt;")
            '&' -> append("&amp;")
            '"' -> append("&quot;")
            '\'' -> append("&#39;")
            else -> append(c)
        }
    }

    fun attr(text: String): String = esc(text)

    fun page(title: String, body: String): String =
        "<!DOCTYPE html>\n" +
            "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
            "<title>${esc(title)}</title>\n" +
            "<style>body{font-family:sans-serif;margin:16px;line-height:1.5}a.button,button{display:inline-block;padding:10px 18px;" +
            "margin:6px 4px;border-radius:6px;border:0;background:#2a5298;color:#fff;text-decoration:none}a.fail{background:#b33}</style>" +
            "</head>\n<body><h2>${esc(title)}</h2>\n" + body + "\n</body></html>\n"
}

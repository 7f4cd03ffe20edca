// Stand-in for the SDK's server: the user centre's gift-pack tab. /package (PresentPackEntity:
// the user's vip/yz and the packs), /packageGameBanner (PresentPackBannerBeanLs: one "web" and
// one "webview" banner, pointing at /pages/event/<id>) and /gift (hands out a pack's code to a
// user once; PresentPackPop reads content, explain and code from the raw answer).
package standin.server

import java.util.concurrent.ConcurrentHashMap

/** A gift pack; users below [minVip] are refused its code. */
class GiftPack @JvmOverloads constructor(
    val id: String,
    val name: String,
    val info: String,
    val content: String,
    val explain: String = "Open the game's Settings > Gift code, paste the code and tap Redeem. Each code works once.",
    val minVip: Int = 0
) {
    companion object {
        @JvmStatic
        fun defaults(): List<GiftPack> = listOf(
            GiftPack("1", "Starter pack", "200 gems and 5 speed-ups for new players", "Contains: 200 gems, 5 speed-ups (1 h)."),
            GiftPack("2", "Weekly pack", "100 gems, claim once", "Contains: 100 gems, 1 golden key."),
            GiftPack("3", "VIP pack", "For VIP 1 and above", "Contains: 500 gems, 1 VIP frame.", minVip = 1)
        )
    }
}

/** The codes handed out, one per user and pack. */
class GiftCodes {
    private val codes = ConcurrentHashMap<String, String>()
    private val used = ConcurrentHashMap.newKeySet<String>()

    fun codeOf(uid: String, packId: String): String? = codes["$uid|$packId"]

    /** A new code for the user and pack; null when the user already has one. */
    @Synchronized
    fun handOut(uid: String, packId: String): String? {
        if (codes.containsKey("$uid|$packId")) return null
        var code: String
        do {
            code = (1..12).map { ALPHABET[(Math.random() * ALPHABET.length).toInt()] }.joinToString("")
        } while (!used.add(code))
        codes["$uid|$packId"] = code
        return code
    }

    private companion object {
        const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    }
}

object CentreRoutes {

    @JvmStatic
    fun install(server: StandInServer) {
        server.route("/package", ::packs)
        server.route("/packageGameBanner", ::banners)
        server.route("/gift", ::gift)
    }

    /** PresentPackEntity: {user{yz, vip, yztime}, gift[{id, name, info, icon}]}. */
    private fun packs(req: ApiRequest): Any {
        val user = req.requireUser()
        return mapOf(
            "user" to mapOf("yz" to user.yz, "vip" to user.vip, "yztime" to user.yzTime),
            "gift" to req.state.settings.giftPacks.map {
                mapOf("id" to it.id, "name" to it.name, "info" to it.info, "icon" to StartupRoutes.picture(req, "gift_${it.id}"))
            }
        )
    }

    /** PresentPackBannerBeanLs: one banner opened in the browser ("web"), one in the SDK's web page screen ("webview"). */
    private fun banners(req: ApiRequest): Any {
        req.requireUser()
        val base = req.server.baseUrl
        return mapOf("list" to listOf(
            mapOf("id" to 1, "type" to "web", "url" to "$base/pages/event/1", "images" to StartupRoutes.picture(req, "banner_1"), "packageName" to ""),
            mapOf("id" to 2, "type" to "webview", "url" to "$base/pages/event/2", "images" to StartupRoutes.picture(req, "banner_2"), "packageName" to "")
        ))
    }

    /** {id}: the pack's code for this user, once; {content, explain, code}. */
    private fun gift(req: ApiRequest): Any {
        val user = req.requireUser()
        val id = req.param("id").trim()
        val pack = req.state.settings.giftPacks.firstOrNull { it.id == id } ?: throw ApiError.fail("This gift pack does not exist")
        if (user.vip < pack.minVip) throw ApiError.fail("${pack.name} is for VIP ${pack.minVip} and above")
        val code = req.state.gifts.handOut(user.uid, pack.id) ?: throw ApiError.fail("You have already received ${pack.name}")
        return Reply(mapOf("content" to pack.content, "explain" to pack.explain, "code" to code), "Gift pack received")
    }
}

// Stand-in for the app's REST backend, which can't be had: a small in-memory server on 127.0.0.1
// (com.sun.net.httpserver + Gson) that answers every ENDPOINT_API_* the app calls, in the envelope
// its handlers read. Catalog, plans, settings and texts come from catalog.json; images are the
// placeholder PNGs beside it. E-mail is stood in for by the log. Payments always answer unpaid.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.Random
import java.util.UUID

class Maintenance(
    var min_version: Int = 22, var is_maintenance: Boolean = false, var payment_enabled: Boolean = true,
    var app_update_link: String = "", var link_facebook: String = "", var link_instagram: String = "",
    var link_tiktok: String = "", var link_discord: String = "", var link_website: String = "",
    var link_twitter: String = "", var latest_version: String = "22"
)

class Subscription(var name: String, var ttrxtime: String, var expiry_time: String?, var featuers: List<String>)

class User(
    val id: Int, var username: String? = null, var password: String? = null, var email: String? = null,
    var gmail: String? = null, var guestCode: String? = null
) {
    var fullname: String? = null
    var mobile: String? = null
    var birthdate: String? = null
    var gender: String? = null
    var picture: Map<String, String>? = null
    var subscription: Subscription? = null
    val bookmarks = LinkedHashSet<Int>()
    val history = LinkedHashMap<Int, JsonObject>()

    fun json() = mapOf("username" to username, "email" to email, "gmail" to gmail, "fullname" to fullname,
        "mobile" to mobile, "birthdate" to birthdate, "gender" to gender)
}

class ApiServer(private val port: Int = 0, dataDir: String = "stubs/server") {
    private val gson = Gson()
    private val catalog = JsonParser.parseString(File(dataDir, "catalog.json").readText()).asJsonObject
    private val images = File(dataDir).listFiles { f -> f.name.endsWith(".png") }!!.associate { it.name to it.readBytes() }
    private val manga = list("manga")
    private val categories = list("categories")
    private val premium = list("premium")
    private val pageImages = catalog["page_images"].asJsonArray.map { it.asString }
    val maintenance: Maintenance = gson.fromJson(catalog["maintenance"], Maintenance::class.java)
    /** Largest page a paged answer gives (manga chapters included); a test may lower it. */
    var maxPageSize = Int.MAX_VALUE
    val users = mutableListOf<User>()
    val sessions = mutableMapOf<String, User>()
    private val otps = mutableMapOf<String, String>()
    private val resetTokens = mutableMapOf<String, User>()
    private val paypalTokens = mutableMapOf<String, JsonObject>()
    /** Pending Midtrans order id per user; made by the checkout page, removed by cancel. */
    private val midtransOrders = mutableMapOf<User, String>()
    /** What the server "sent" (OTP e-mails), also printed to stdout. */
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val random = Random()
    private var http: HttpServer? = null
    /** Base URL for the app's `api_url`; endpoint paths start with "/", so no trailing slash. */
    val url: String get() = "http://127.0.0.1:" + http!!.address.port

    fun start(): ApiServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() { http?.stop(0) }

    private fun list(key: String) = catalog[key].asJsonArray.map { it.asJsonObject }
    private fun time(d: Date) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d)
    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun say(line: String) { log += line; println("[server] $line") }
    private fun s(o: JsonObject, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { k -> o[k]?.takeIf { !it.isJsonNull }?.asString }

    private fun ok(vararg kv: Pair<String, Any?>) =
        mapOf("success" to true, "status" to mapOf("code" to "200", "message" to "Success")) + kv
    private fun fail(message: String, code: String = "400", vararg kv: Pair<String, Any?>) =
        mapOf("success" to false, "status" to mapOf("code" to code, "message" to message)) + kv

    @Synchronized
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            if (path.startsWith("/media/")) {
                val img = images[path.removePrefix("/media/")]
                return send(ex, if (img == null) 404 else 200, "image/png", img ?: ByteArray(0))
            }
            val body = JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "null" })
            val r = if (body.isJsonObject) body.asJsonObject else JsonObject()
            val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            val res = route(ex.requestMethod, path, q, r, bearer)
                ?: return send(ex, 404, "text/plain", "Not found".toByteArray())
            if (res is String) send(ex, 200, "text/html; charset=utf-8", res.toByteArray())
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).toByteArray())
        } catch (e: Exception) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(fail("Server error: $e", "500")).toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private val authed = setOf("/api/session", "/api/logout", "/api/profile/picture", "/api/profile/update",
        "/api/profile/picture/update", "/api/profile/picture/remove", "/api/history", "/api/history/page",
        "/api/history/update", "/api/manga/bookmark", "/api/manga/bookmark/remove", "/api/favourite",
        "/api/premium/payment", "/api/payment/paypal/token", "/api/payment/midtrans/inquiry", "/api/payment/midtrans/cancel")

    private fun route(method: String, path: String, q: Map<String, String>, r: JsonObject, bearer: String?): Any? {
        val user = bearer?.let { sessions[it] }
        if (path in authed && user == null) return fail("Session expired, please log in again", "401")
        val u = user ?: User(0)
        return when (path) {
            "/api/maintenance" -> ok("data" to maintenance)
            "/api/policy" -> ok("policy" to catalog["policy"].asString)
            "/api/toc" -> ok("toc" to catalog["toc"].asString)
            "/api/register" -> register(r)
            "/api/login" -> users.find { it.username != null && it.username == s(r, "username") && it.password == s(r, "password") }
                ?.let { login(it) } ?: fail("Wrong username or password")
            "/api/register/guest" -> User(users.size + 1, guestCode = token().take(12)).let { users += it; ok("guestCode" to it.guestCode) }
            "/api/login/guest" -> users.find { it.guestCode != null && it.guestCode == s(r, "guestCode") }
                ?.let { login(it) } ?: fail("Unknown guest code")
            "/api/login/google" -> s(r, "email")?.takeIf { it.isNotBlank() }?.let { email ->
                login(users.find { it.gmail.equals(email, true) } ?: users.find { it.email.equals(email, true) }
                    ?: User(users.size + 1, gmail = email).also { users += it })
            } ?: fail("Google account e-mail is required")
            "/api/forgot/request" -> forgotRequest(r)
            "/api/forgot/submitOtp" -> submitOtp(r)
            "/api/forgot/reset" -> reset(r)
            "/api/session" -> ok("currentUser" to u.json(), "subscription" to u.subscription)
            "/api/logout" -> { sessions.remove(bearer); ok() }
            "/api/profile/picture" -> ok("data" to mapOf("profilePicture" to u.picture))
            "/api/profile/picture/update" -> {
                val name = s(r, "filename") ?: "picture.jpg"
                val content = s(r, "content")
                if (content.isNullOrBlank()) fail("Picture is empty") else {
                    u.picture = mapOf("filename" to name, "extension" to name.substringAfterLast('.', "jpg"), "content" to content); ok()
                }
            }
            "/api/profile/picture/remove" -> { u.picture = null; ok() }
            "/api/profile/update" -> {
                u.email = s(r, "email"); u.mobile = s(r, "mobile"); u.birthdate = s(r, "birthdate", "birthDate")
                u.gender = s(r, "gender")?.let { mapOf("0" to "Female", "1" to "Male")[it] ?: it }; u.fullname = s(r, "fullname"); ok()
            }
            "/api/home/manga/top/view" -> mangaPage(visible(q).sortedByDescending { it["source_total_view"].asDouble }, q, u, "start")
            "/api/home/manga/latest" -> mangaPage(visible(q).sortedByDescending { it["last_update"].asString }, q, u, "start")
            "/api/manga/detail" -> visible(q).find { it["manga_id"].asString == q["id"] }?.let {
                ok("data" to mapOf("manga" to mangaJson(it, u), "attachment_picture" to pic(it["cover"].asString)))
            } ?: fail("Manga not found", "404")
            "/api/chapter" -> visible(q).find { it["manga_id"].asString == q["manga_id"] }
                ?.let { paged(chapters(it).reversed().map(::chapterJson), q) } ?: fail("Manga not found", "404")
            "/api/chapter/detail" -> chapter(q["id"], q)?.let { ok("data" to chapterJson(it.second)) } ?: fail("Chapter not found", "404")
            "/api/page" -> pages(q)
            "/api/category" -> paged(categories.map(::categoryJson), q)
            "/api/category/detail" -> categories.find { it["id"].asString == q["id"] }
                ?.let { ok("data" to mapOf("category" to categoryJson(it))) } ?: fail("Category not found", "404")
            "/api/category/mangas" -> mangaPage(visible(q).filter { m -> m["genre"].asJsonArray.any { it.asString == q["id"] } }, q, u)
            "/api/search" -> search(q, u)
            "/api/history" -> mangaPage(u.history.values.sortedByDescending { it["history_time"].asString }
                .mapNotNull { h -> visible(q).find { it["manga_id"].asInt == h["manga_id"].asInt } }, q, u)
            "/api/history/page" -> ok("data" to u.history.values.filter { h -> visible(q).any { it["manga_id"].asInt == h["manga_id"].asInt } })
            "/api/history/update" -> historyUpdate(r, u)
            "/api/manga/bookmark", "/api/manga/bookmark/remove" -> {
                val id = s(r, "manga_id", "mangaId", "id")?.toIntOrNull()
                if (manga.none { it["manga_id"].asInt == id }) fail("Manga not found", "404") else {
                    u.bookmarks.remove(id)
                    if (!path.endsWith("remove")) u.bookmarks.add(id!!)
                    ok()
                }
            }
            "/api/favourite" -> mangaPage(u.bookmarks.reversed().mapNotNull { b -> visible(q).find { it["manga_id"].asInt == b } }, q, u)
            "/api/premium" -> ok("data" to premium.map(::premiumJson))
            "/api/premium/detail" -> premium.find { it["id"].asString == q["id"] }?.let { ok("data" to premiumJson(it)) }
                ?: fail("Plan not found", "404")
            "/api/premium/payment" -> fail("Payment can't be made on this server")
            "/api/payment/paypal/token" -> premium.find { it["id"].asString == q["pricing_id"] }
                ?.let { plan -> token().also { paypalTokens[it] = plan }.let { ok("user_token" to it) } } ?: fail("Plan not found", "404")
            "/api/payment/paypal" -> if (method == "POST") premium.find { it["id"].asString == s(r, "pricing_id") }
                .let { plan -> checkoutPage(plan, if (plan != null && user != null) token().take(12).also { midtransOrders[user] = it } else null) }
                else checkoutPage(paypalTokens[q["user_token"]])
            "/api/payment/midtrans/inquiry" -> midtransOrders[u]?.let { ok("order_id" to it) } ?: fail("No pending order", "404", "order_id" to "")
            "/api/payment/midtrans/cancel" -> if (s(r, "order_id") != null && midtransOrders[u] == s(r, "order_id")) { say("Midtrans order ${midtransOrders.remove(u)} cancelled"); ok() }
                else fail("No pending order", "404")
            "/api/payment/ipaymu/paymentMethod" -> ok("data" to list("payment_methods").map { m ->
                m.deepCopy().apply { add("channels", gson.toJsonTree(m["channels"].asJsonArray.map { c ->
                    c.asJsonObject.deepCopy().apply { add("attachment_picture", gson.toJsonTree(pic(remove("icon").asString))) }
                })) }
            })
            else -> null
        }
    }

    private fun login(u: User) = token().let { sessions[it] = u; ok("session" to it) }

    private fun register(r: JsonObject): Map<String, Any?> {
        val name = s(r, "username")
        val pw = s(r, "password")
        val email = s(r, "email")
        return when {
            name.isNullOrBlank() || pw.isNullOrBlank() || email.isNullOrBlank() -> fail("Username, password and e-mail are required")
            pw != s(r, "retypePassword") -> fail("Passwords do not match")
            users.any { it.username.equals(name, true) } -> fail("Username is already taken")
            users.any { it.email.equals(email, true) } -> fail("E-mail is already registered")
            else -> { users += User(users.size + 1, name, pw, email); ok() }
        }
    }

    private fun forgotRequest(r: JsonObject): Map<String, Any?> {
        val email = s(r, "email")?.lowercase()
        if (email.isNullOrBlank() || users.none { it.email.equals(email, true) }) return fail("E-mail is not registered")
        val otp = "%06d".format(random.nextInt(1_000_000))
        otps[email] = otp
        say("OTP for $email: $otp")
        return ok("token" to "")
    }

    private fun submitOtp(r: JsonObject): Map<String, Any?> {
        val email = s(r, "email")?.lowercase()
        if (email == null || otps[email] == null || otps[email] != s(r, "otp")) return fail("Invalid OTP")
        otps.remove(email)
        val t = token()
        resetTokens[t] = users.first { it.email.equals(email, true) }
        return ok("token" to t)
    }

    private fun reset(r: JsonObject): Map<String, Any?> {
        val t = s(r, "token")
        val u = resetTokens[t] ?: return fail("Reset link is invalid or used")
        val pw = s(r, "newPassword")
        if (pw.isNullOrBlank()) return fail("New password is required")
        if (pw != s(r, "retypePassword")) return fail("Passwords do not match")
        u.password = pw
        resetTokens.remove(t)
        return ok()
    }

    private fun historyUpdate(r: JsonObject, u: User): Map<String, Any?> {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { isLenient = false }
        r["data"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }?.forEach { h ->
            val id = s(h, "manga_id")?.toIntOrNull() ?: return@forEach
            val t = s(h, "history_time") ?: return@forEach
            if (runCatching { fmt.parse(t) }.isFailure) return@forEach
            if ((u.history[id]?.get("history_time")?.asString ?: "") < t)
                u.history[id] = h.deepCopy().apply { addProperty("id", "${u.id}-$id") }
        }
        return ok()
    }

    private fun visible(q: Map<String, String>): List<JsonObject> {
        val filter = q["adult_filter"]?.lowercase() !in setOf("0", "false")
        return manga.filter { !(filter && it["adult"].asBoolean) }
    }

    private fun mangaPage(items: List<JsonObject>, q: Map<String, String>, u: User, pageKey: String = "page") =
        paged(items.map { mangaJson(it, u) }, q, pageKey)

    private fun paged(items: List<Any>, q: Map<String, String>, pageKey: String = "page"): Map<String, Any?> {
        val size = (q["size"]?.toIntOrNull() ?: 10).coerceIn(1, maxPageSize)
        val page = (q[pageKey]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        return ok("data" to items.drop(page * size).take(size), "totalRecord" to items.size, "page" to page, "size" to size,
            "lastPage" to maxOf(0, (items.size - 1) / size))
    }

    private fun search(q: Map<String, String>, u: User): Map<String, Any?> {
        val kw = q["keyword"]?.trim()
        val genres = q["genre"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val done = when (q["completion"]) { "1" -> "Completed"; "0" -> "Ongoing"; else -> null }
        val found = visible(q).filter { m ->
            val titles = genreEntries(m).map { it["title"] }
            (kw.isNullOrEmpty() || m["title"].asString.contains(kw, true) || m["author"].asString.contains(kw, true)) &&
                (done == null || m["completion"].asString.equals(done, true)) &&
                genres.all { g -> titles.any { it.equals(g, true) } }
        }
        // A search that finds nothing fails with the app's own answer; pages past a found list stay empty.
        return if (found.isEmpty()) fail("Not found", "404") else mangaPage(found, q, u)
    }

    private fun pages(q: Map<String, String>): Map<String, Any?> {
        val (m, c) = chapter(q["chapter_id"], q) ?: return fail("Chapter not found", "404")
        val all = chapters(m)
        val i = all.indexOf(c)
        val cid = c["chapter_id"].asInt
        val n = c["pages"].asInt
        val start = (q["start"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (q["size"]?.toIntOrNull() ?: n).coerceAtLeast(1)
        val data = (start..n).take(size).map { p ->
            val src = "/media/" + pageImages[(p - 1) % pageImages.size] + "?page=" + (cid * 100 + p)
            mapOf("id" to cid * 100 + p, "chapter_id" to cid, "page_number" to p, "source" to src, "picture" to src, "remarks" to "")
        }
        return ok("data" to data, "last_page_number" to n, "http_header" to emptyList<Any>(),
            "next_chapter" to all.getOrNull(i + 1)?.get("chapter_id")?.asInt,
            "previous_chapter" to all.getOrNull(i - 1)?.get("chapter_id")?.asInt)
    }

    private fun chapters(m: JsonObject) = m["chapters"].asJsonArray.map { it.asJsonObject }.sortedBy { it["chapter_number"].asInt }
    private fun chapter(id: String?, q: Map<String, String>) =
        visible(q).firstNotNullOfOrNull { m -> chapters(m).find { it["chapter_id"].asString == id }?.let { m to it } }
    private fun chapterJson(c: JsonObject) = c.deepCopy().apply { remove("pages") }
    private fun genreEntries(m: JsonObject) = m["genre"].asJsonArray.mapNotNull { g ->
        categories.find { it["id"] == g }?.let { mapOf("id" to it["id"].asString, "title" to it["title"].asString) }
    }
    private fun pic(name: String) =
        mapOf("filename" to name, "extension" to "png", "content" to Base64.getEncoder().encodeToString(images.getValue(name)))

    /** A list item carries the full manga, since the app opens a manga from its list item. */
    private fun mangaJson(m: JsonObject, u: User): JsonElement {
        val cs = chapters(m)
        return m.deepCopy().apply {
            remove("adult")
            add("attachment_picture", gson.toJsonTree(pic(remove("cover").asString)))
            add("genre", gson.toJsonTree(genreEntries(m)))
            add("chapters", gson.toJsonTree(cs.reversed().take(maxPageSize).map(::chapterJson)))
            addProperty("chapter", cs.lastOrNull()?.get("title")?.asString)
            addProperty("first_chapter_id", cs.firstOrNull()?.get("chapter_id")?.asLong)
            addProperty("last_chapter_id", cs.lastOrNull()?.get("chapter_id")?.asLong)
            addProperty("bookmarked", m["manga_id"].asInt in u.bookmarks)
        }
    }

    private fun categoryJson(c: JsonObject) = c.deepCopy().apply {
        addProperty("picture", "")
        add("attachment_picture", gson.toJsonTree(pic(remove("cover").asString)))
    }

    private fun premiumJson(p: JsonObject) = p.deepCopy().apply {
        add("attachment_picture", gson.toJsonTree(pic(remove("cover").asString)))
    }

    private fun checkoutPage(plan: JsonObject?, order: String? = null) = "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>Checkout</title></head><body><h2>" + (plan?.get("name")?.asString ?: "Premium") + "</h2>" +
        (if (order != null) "<p>Order $order</p>" else "") +
        "<p>The payment can't be made here: this server takes no payments, and no subscription was granted.</p></body></html>"
}

fun main() {
    val server = ApiServer(System.getProperty("server.port", "8080").toInt(), System.getProperty("server.data", "stubs/server")).start()
    println("[server] listening on ${server.url}")
    Thread.currentThread().join()
}

// Stand-in for the payment gateway server, which can't be had here; used by the tests and the example.
// It decrypts requests as the gateway does, decides from their content and keeps transactions in memory.
// Error codes: 1 bad request / cannot decrypt, 2 unknown transaction, 3 wallet token refused, 4 over credit limit.
package gateway

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.*
import java.util.*
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class GatewayStub(
    val token: String,
    val port: Int = 0,
    val creditLimit: Double = 1000.0,
    val threeDsThreshold: Double = 500.0,
) : AutoCloseable {
    private class SavedCard(val profileId: String?, val masked: String, val scheme: String)
    private class Refused(val status: Int, val code: Int, message: String) : Exception(message)

    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(token.toByteArray()), "AES")
    private val transactions = ConcurrentHashMap<String, JsonObject>()
    private val savedCards = ConcurrentHashMap<String, SavedCard>()
    private val sequence = AtomicInteger(Random().nextInt(9000) * 10000)
    private val counter = AtomicInteger()
    private var server: HttpServer? = null
    private val pool = Executors.newCachedThreadPool { Thread(it, "gateway-stub").apply { isDaemon = true } }

    val requests: Int get() = counter.get()
    val baseUrl: String get() = "http://127.0.0.1:${checkNotNull(server) { "not started" }.address.port}/"

    fun start(): GatewayStub {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            executor = pool
            createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
            start()
        }
        return this
    }

    override fun close() { server?.stop(0); pool.shutdownNow() }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            if (path.startsWith("/payment/")) {
                counter.incrementAndGet()
                if (ex.requestMethod != "POST") throw Refused(405, 1, "POST expected")
                val req = decrypt(ex.requestBody.readBytes())
                val answer = when (path) {
                    "/payment/request" -> payment(req)
                    "/payment/query" -> query(req)
                    "/payment/googlepay" -> walletPayment(req)
                    else -> throw Refused(404, 1, "Unknown path")
                }
                send(ex, 200, JSON, answer.toString())
            } else if (path == "/3ds/return") {
                send(ex, 200, HTML, page("Payment done. You can close this page."))
            } else if (path.startsWith("/3ds/")) {
                threeDs(ex, path.removePrefix("/3ds/"))
            } else throw Refused(404, 1, "Unknown path")
        } catch (e: Refused) {
            send(ex, e.status, JSON, error(e.code, e.message!!))
        } catch (e: Exception) {
            send(ex, 400, JSON, error(1, "Bad request: $e"))
        }
    }

    private fun decrypt(raw: ByteArray): JsonObject = try {
        val data = Base64.getDecoder().decode(String(raw).filterNot { it.isWhitespace() })
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, data, 0, 12))
        JsonParser.parseString(String(cipher.doFinal(data, 12, data.size - 12))).asJsonObject
    } catch (e: Exception) {
        throw Refused(400, 1, "Cannot decrypt or parse the request")
    }

    // Card payment: a new card, a saved-card token, or a phone-wallet token (never sent to 3DS).
    private fun payment(req: JsonObject): JsonObject {
        val amount = amountOf(req)
        val wallet = req.obj("samsung_pay_token")
        val card = req.obj("card_details") ?: JsonObject()
        val savedToken = req.str("token")
        val tx = newTransaction(req, req.str("callback"))
        var decline: String? = null
        if (wallet != null) {
            val last4 = wallet.str("card_last4digits")
            if (listOf(wallet.str("method"), wallet.str("card_brand"), last4, wallet.obj("3DS")?.str("data")).any { it.isNullOrBlank() })
                throw Refused(400, 3, "Wallet token refused")
            tx.put("card_scheme", wallet.str("card_brand"))
            tx.put("masked_card", "#### #### #### $last4")
        } else if (savedToken != null) {
            val saved = savedCards[savedToken]?.takeIf { it.profileId == req.str("profile_id") }
            decline = if (saved == null) "Unknown card token" else if (!cvvOk(card.str("cvv"))) "Invalid CVV" else null
            tx.put("token", savedToken)
            tx.put("card_scheme", saved?.scheme)
            tx.put("masked_card", saved?.masked)
        } else {
            val pan = card.str("pan").orEmpty().replace(" ", "")
            decline = cardProblem(pan, card)
            tx.put("card_scheme", scheme(pan))
            if (pan.length >= 10) tx.put("masked_card", (pan.take(6) + "#".repeat(pan.length - 10) + pan.takeLast(4)).chunked(4).joinToString(" "))
        }
        if (decline == null && amount > creditLimit) decline = "Insufficient funds"
        if (decline != null) return settle(tx, "D", decline)
        if (wallet == null && savedToken == null && req.str("tokenise") == "true") {
            val issued = UUID.randomUUID().toString().replace("-", "")
            savedCards[issued] = SavedCard(req.str("profile_id"), tx.str("masked_card")!!, tx.str("card_scheme")!!)
            tx.put("token", issued)
        }
        val threeDs = wallet == null && (req.str("request_3ds") == "true" || amount >= threeDsThreshold)
        return settle(tx, if (threeDs) "P" else "A")
    }

    private fun query(req: JsonObject): JsonObject {
        val tx = transactions[req.str("tran_ref") ?: ""]?.takeIf { it.str("profile_id") == req.str("profile_id") }
            ?: throw Refused(400, 2, "Unknown transaction")
        return synchronized(tx) { tx.deepCopy() }
    }

    // Phone-wallet payment on /payment/googlepay: a refused token or an amount over the limit is a 400.
    private fun walletPayment(req: JsonObject): JsonObject {
        val amount = amountOf(req)
        val t = req.obj("google_pay_token")
        val signing = t?.obj("intermediateSigningKey")
        val signed = signing?.get("signatures")?.takeIf { it.isJsonArray }?.asJsonArray?.isEmpty == false
        val fields = listOf(t?.str("protocolVersion"), t?.str("signature"), t?.str("signedMessage"), signing?.str("signedKey"))
        if (fields.any { it.isNullOrBlank() } || !signed) throw Refused(400, 3, "Wallet token refused")
        if (amount > creditLimit) throw Refused(400, 4, "Insufficient funds")
        val tx = newTransaction(req, req.str("return")?.takeIf { it.isNotBlank() } ?: req.str("callback"))
        tx.put("card_scheme", "Unknown")
        val stored = settle(tx, if (amount >= threeDsThreshold) "P" else "A")
        return JsonObject().apply {
            for (k in listOf("tran_ref", "redirect_url")) stored[k]?.let { add(k, it) }
            add("status", stored.getAsJsonObject("payment_result")["response_status"])
        }
    }

    // GET /3ds/<ref> shows the check page; GET /3ds/<ref>/complete approves and sends the browser back.
    private fun threeDs(ex: HttpExchange, rest: String) {
        val ref = rest.removeSuffix("/complete")
        val tx = transactions[ref] ?: throw Refused(404, 2, "Unknown transaction")
        if (ref == rest) return send(ex, 200, HTML, page("3DS check for $ref. <a id=\"continue\" href=\"${baseUrl}3ds/$ref/complete\">Continue</a>"))
        val back = synchronized(tx) {
            if (tx.getAsJsonObject("payment_result").str("response_status") == "P") settle(tx, "A")
            tx.str("return")!!
        }
        ex.responseHeaders.set("Location", back + (if ('?' in back) "&" else "?") + "tranRef=" + ref)
        send(ex, 302, HTML, "")
    }

    private fun newTransaction(req: JsonObject, returnUrl: String?) = JsonObject().apply {
        put("tran_ref", "TST" + sequence.incrementAndGet().toString().padStart(8, '0'))
        for (k in listOf("tran_type", "tran_class", "cart_id", "cart_description", "cart_currency", "cart_amount")) put(k, req.str(k))
        put("tran_currency", req.str("cart_currency"))
        put("tran_total", req.str("cart_amount"))
        put("profile_id", req.str("profile_id"))
        put("return", returnUrl ?: (baseUrl + "3ds/return"))
        put("trace", traceId())
        for (k in listOf("customer_details", "shipping_details")) req[k]?.let { add(k, it.deepCopy()) }
    }

    // Sets the outcome, stores the transaction and returns a copy of it.
    private fun settle(tx: JsonObject, status: String, reason: String? = null): JsonObject {
        val ref = tx.str("tran_ref")!!
        val code = mapOf("A" to "100", "P" to "201")[status] ?: "400"
        val message = reason ?: if (status == "P") "Pending 3DS" else "Authorised"
        tx.put("resp_code", code)
        tx.put("resp_message", message)
        if (status == "P") tx.put("redirect_url", baseUrl + "3ds/" + ref) else tx.remove("redirect_url")
        tx.add("payment_result", JsonObject().apply {
            put("response_status", status)
            put("response_code", code)
            put("response_message", message)
            put("transaction_time", Instant.ofEpochSecond(Instant.now().epochSecond).toString())
        })
        transactions[ref] = tx
        return tx.deepCopy()
    }

    private fun cardProblem(pan: String, card: JsonObject): String? {
        if (!pan.matches(Regex("\\d{12,19}")) || !luhn(pan)) return "Invalid card number"
        val month = card.str("expiry_month")?.toIntOrNull()
        val year = card.str("expiry_year")?.toIntOrNull()?.let { if (it < 100) it + 2000 else it }
        if (month == null || month !in 1..12 || year == null || year !in 2000..9999) return "Invalid expiry date"
        if (YearMonth.of(year, month) < YearMonth.now(ZoneOffset.UTC)) return "Card expired"
        return if (cvvOk(card.str("cvv"))) null else "Invalid CVV"
    }

    private fun luhn(pan: String) = pan.reversed().withIndex().sumOf { (i, c) -> ((c - '0') * (1 + i % 2)).let { it / 10 + it % 10 } } % 10 == 0

    private fun cvvOk(cvv: String?) = cvv != null && cvv.matches(Regex("\\d{3,4}"))

    private fun scheme(pan: String) = when {
        pan.startsWith("4") -> "Visa"
        pan.take(2) in listOf("51", "52", "53", "54", "55") || (pan.take(4).toIntOrNull() ?: 0) in 2221..2720 -> "MasterCard"
        pan.take(2) in listOf("34", "37") -> "Amex"
        else -> "Unknown"
    }

    private fun amountOf(req: JsonObject) = req.str("cart_amount")?.toDoubleOrNull() ?: throw Refused(400, 1, "Missing or invalid cart_amount")

    private fun traceId() = "TRC-" + UUID.randomUUID().toString().take(8)

    private fun error(code: Int, message: String) =
        JsonObject().apply { addProperty("code", code); put("message", message); put("trace", traceId()) }.toString()

    private fun page(body: String) = "<!DOCTYPE html><html><body><p>$body</p></body></html>"

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private companion object {
        const val JSON = "application/json"
        const val HTML = "text/html"

        fun JsonObject.put(key: String, value: String?) { if (value != null) addProperty(key, value) }
        fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

        // An object, or a string holding one (wallet tokens often travel as JSON text).
        fun JsonObject.obj(key: String): JsonObject? = get(key)?.let {
            if (it.isJsonObject) it.asJsonObject
            else if (it.isJsonPrimitive) runCatching { JsonParser.parseString(it.asString).asJsonObject }.getOrNull() else null
        }
    }
}

fun main() {
    val stub = GatewayStub(
        token = System.getProperty("gateway.token", "demo-token"),
        port = Integer.getInteger("gateway.port", 8089),
        creditLimit = System.getProperty("gateway.creditLimit")?.toDouble() ?: 1000.0,
        threeDsThreshold = System.getProperty("gateway.threeDsThreshold")?.toDouble() ?: 500.0,
    ).start()
    println("Gateway stand-in listening at ${stub.baseUrl}")
    Thread.currentThread().join()
}

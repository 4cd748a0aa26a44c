/*
 * Checks the SDK's network layer: querying a transaction that a card payment created, querying a
 * reference that was never issued, the JSON of a recurring request body, and how the two
 * repositories turn error, unparsable, empty and unreachable replies into results. Query tests
 * call query, then waitForOutcome, then read finished or error from the harness. The tests share
 * SdkConfigurationHelper, PaymentSdkGlobals and the default Locale, and the Locale is restored in
 * a finally block.
 */
package com.payment.paymentsdk.sharedclasses

import com.google.gson.JsonParser
import com.payment.paymentsdk.PaymentSdkActivity
import com.payment.paymentsdk.PaymentSdkHarness
import com.payment.paymentsdk.creditcard.model.repo.CreditCardRepository
import com.payment.paymentsdk.d3s.model.repo.TransactionRepository
import com.payment.paymentsdk.d3s.model.responsewrappers.ResponseWrapper
import com.payment.paymentsdk.googlepay.model.GooglePayRequestBuilder
import com.payment.paymentsdk.googlepay.model.repo.GooglePayRepository
import com.payment.paymentsdk.googlepay.model.repo.GooglePayResult
import com.payment.paymentsdk.helper.extensions.toJson
import com.payment.paymentsdk.integrationmodels.PaymentSDKQueryConfiguration
import com.payment.paymentsdk.integrationmodels.PaymentSdkRegion
import com.payment.paymentsdk.samsungpay.model.TransactionRequestBuilder as SamsungRequestBuilder
import com.payment.paymentsdk.sharedclasses.model.request.CardDetails
import com.payment.paymentsdk.sharedclasses.model.response.ErrorResponseBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.RequestUtils
import com.payment.paymentsdk.tokenizationpayment.model.TransactionRequestBuilder
import kotlinx.coroutines.runBlocking
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest : PaymentSdkHarness() {

    private val googlePayToken =
        """{"protocolVersion":"ECv2","signature":"sig","intermediateSigningKey":{"signedKey":"key","signatures":["s"]},"signedMessage":"msg"}"""

    /**
     * Starts queryTransaction through the harness's start, which supplies the host and callback,
     * with profile "42", the given reference and the harness gateway's base URL; the country
     * defaults to "AE". The result comes back only through the callback, so callers wait for the
     * outcome before reading it.
     */
    private fun query(tranRef: String, country: String = "AE") = start { host, callback ->
        PaymentSdkActivity.queryTransaction(host, PaymentSDKQueryConfiguration("s", "c", country, "42", tranRef, gateway.baseUrl), callback)
    }

    @Test
    fun queryGivesTheTransactionTheGatewayIssued() {
        SdkConfigurationHelper.applyConfigDetails(config())
        val card = CardDetails("4111111111111111", "12", "2030", "123", "Jane Doe")
        // makeTransaction is a suspend call, so runBlocking waits for it; the cast throws if the
        // payment came back as any wrapper other than Success, which fails the test here.
        val paid = runBlocking {
            CreditCardRepository(RequestUtils(TOKEN)).makeTransaction(SamsungRequestBuilder(config()).build().copy(cardDetails = card))
        } as ResponseWrapper.Success
        val tranRef = (paid.body as TransactionResponseBody).tranRef!!
        query(tranRef)
        waitForOutcome()
        // "200.0" is config()'s cart amount as text, the same 200.0 the recurring body test reads.
        assertEquals(tranRef, finished!!.transactionReference)
        assertEquals("A", finished!!.paymentResult!!.status)
        assertEquals("200.0", finished!!.cartAmount)
    }

    @Test
    fun queryOfAnUnknownReferenceGivesTheGatewayError() {
        // This reference was not issued by the gateway, so the expected outcome is error code 2
        // with no finished transaction.
        query("TST00000000")
        waitForOutcome()
        assertEquals(2, error!!.code)
        assertNull(finished)
        val locale = Locale.getDefault()
        // Under the Turkish locale, locale-sensitive upper-casing turns "i" into a dotted capital
        // I, so the lower-case "iq" below checks that the country still maps to IRAQ.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            forgetOutcome()
            query("TST00000000", "iq")
            waitForOutcome()
            assertSame(PaymentSdkRegion.IRAQ, PaymentSdkGlobals.region)
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun recurringBodyCarriesTheCartAndRecurringType() {
        // The body is serialized with toJson and parsed back, so the assertions check the JSON
        // field names rather than Kotlin property names.
        val body = TransactionRequestBuilder(config().apply { token = "c0ffee11" }).withCustomerEmail("jane@example.com").toRequestBody()
        val json = JsonParser.parseString(body.toJson()).asJsonObject
        assertEquals("RECURRING", json["tran_type"].asString)
        assertEquals("c0ffee11", json["token"].asString)
        assertEquals("cart-1", json["cart_id"].asString)
        assertEquals("Shoes", json["cart_description"].asString)
        assertEquals("USD", json["cart_currency"].asString)
        assertEquals(200.0, json["cart_amount"].asDouble, 0.0)
        assertEquals("jane@example.com", json["customer_details"].asJsonObject["email"].asString)
    }

    @Test
    fun repositoriesWrapErrorBodiesEmptyBodiesAndNoConnection() {
        val googlePay = GooglePayRequestBuilder(config()).withTokenJson(googlePayToken).build()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(400).setBody("""{"code":"7","message":"Refused"}"""))
            server.enqueue(MockResponse().setResponseCode(500).setBody("not json"))
            server.enqueue(MockResponse().setBody(""))
            server.enqueue(MockResponse().setResponseCode(400).setBody("refused"))
            server.enqueue(MockResponse().setBody(""))
            PaymentSdkGlobals.baseUrl = server.url("/").toString()
            val repository = TransactionRepository(RequestUtils(TOKEN))
            assertEquals(ResponseWrapper.ApiError(ErrorResponseBody("7", "Refused")), runBlocking { repository.queryTransaction("r", "42") })
            // A 500 whose body is not JSON maps to the single UnknownError object.
            assertSame(ResponseWrapper.UnknownError, runBlocking { repository.queryTransaction("r", "42") })
            // A success status with an empty body counts as NetworkError, not as an empty success.
            assertSame(ResponseWrapper.NetworkError, runBlocking { repository.queryTransaction("r", "42") })
            assertEquals(GooglePayResult.BadRequest("refused"), runBlocking { GooglePayRepository().submitRequest(googlePay) })
            assertSame(GooglePayResult.Empty, runBlocking { GooglePayRepository().submitRequest(googlePay) })
        }
        // Once the mock server is closed, baseUrl points at a loopback port with no server, so
        // both repositories fail to connect.
        PaymentSdkGlobals.baseUrl = "http://127.0.0.1:1/"
        assertSame(ResponseWrapper.NetworkError, runBlocking { TransactionRepository(RequestUtils(TOKEN)).queryTransaction("r", "42") })
        assertSame(GooglePayResult.NetworkError, runBlocking { GooglePayRepository().submitRequest(googlePay) })
    }
}

/*
 * Checks that QueryInterceptor passes request queries on unchanged. A JDK HTTP server on a free
 * loopback port records each raw query. Two requests through an OkHttp client with the interceptor
 * must arrive, one with the edition query and one with no query at all.
 */
package de.fenrevia.funke_newsapp.component.module.interceptor

import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertEquals
import org.junit.Test

class QueryInterceptorTest {

    @Test
    fun thisFlavorSendsBackendRequestsWithoutAVersion() {
        val queries = mutableListOf<String?>()
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            queries += exchange.requestURI.rawQuery
            // A length of -1 means no body, so the response is complete once the exchange is
            // closed.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(QueryInterceptor()).build()
            val base = "http://127.0.0.1:${server.address.port}"

            client.newCall(Request.Builder().url("$base/structure.json?edition=nord").build()).execute().close()
            client.newCall(Request.Builder().url("$base/structure.json").build()).execute().close()

            // rawQuery is null for a URL without a query, so the second request gained no
            // parameter.
            assertEquals(listOf("edition=nord", null), queries)
        } finally {
            server.stop(0)
        }
    }
}

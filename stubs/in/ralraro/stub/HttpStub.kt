// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import `in`.ralraro.core.Feature
import `in`.ralraro.core.HttpRequest
import `in`.ralraro.core.HttpResponse
import `in`.ralraro.core.log.LogMessage
import `in`.ralraro.core.log.StringLog
import `in`.ralraro.core.utilities.exceptionCauseMessage
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.parsedValue
import `in`.ralraro.mock.ScenarioStub
import `in`.ralraro.test.HttpClient
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress

data class HttpStubData(val request: HttpRequest, val response: HttpResponse)

data class HttpStubResponse(val response: HttpResponse)

interface RequestHandler {
    fun getName(): String

    fun handleRequest(httpRequest: HttpRequest): HttpStubResponse?
}

interface RequestInterceptor {
    fun interceptRequest(httpRequest: HttpRequest): HttpRequest
}

/**
 * An HTTP server that answers each request from its handlers, else from the first expectation that
 * matches it, else with a 400.
 */
class HttpStub(
    val features: List<Feature>,
    private val expectations: List<HttpStubData>,
    host: String,
    port: Int,
    private val log: (LogMessage) -> Unit,
    val workingDirectory: String,
) : Closeable {
    private val handlers = mutableListOf<RequestHandler>()
    private val interceptors = mutableListOf<RequestInterceptor>()
    private val server = HttpServer.create(InetSocketAddress(host, port), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val client = HttpClient("http://$host:${server.address.port}")

    fun registerHandler(handler: RequestHandler) {
        handlers.add(handler)
    }

    fun registerRequestInterceptor(interceptor: RequestInterceptor) {
        interceptors.add(interceptor)
    }

    private fun answer(exchange: HttpExchange) {
        val response = try {
            val text = exchange.requestBody.readBytes().decodeToString()
            val incoming = HttpRequest(exchange.requestMethod, exchange.requestURI.path, valueOf(text))
            val request = interceptors.fold(incoming) { request, interceptor -> interceptor.interceptRequest(request) }
            log(StringLog("Request: ${request.method} ${request.path} ${request.body.toStringLiteral()}"))

            handlers.firstNotNullOfOrNull { it.handleRequest(request) }?.response
                ?: expectations.firstOrNull {
                    it.request.method == request.method && it.request.path == request.path && it.request.body.isSatisfiedBy(request.body)
                }?.response
                ?: HttpResponse(400, StringValue("No expectation matches ${request.method} ${request.path}"))
        } catch (e: Exception) {
            HttpResponse(500, StringValue(exceptionCauseMessage(e)))
        }
        log(StringLog("Response: ${response.status} ${response.body.toStringLiteral()}"))

        val bytes = response.body.toStringLiteral().encodeToByteArray()
        val isJSON = response.body is JSONObjectValue || response.body is JSONArrayValue
        exchange.responseHeaders.add("Content-Type", if (isJSON) "application/json" else "text/plain")
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}

// A body that is not JSON stays text.
internal fun valueOf(text: String) = runCatching { parsedValue(text) }.getOrElse { StringValue(text) }

fun contractInfoToHttpExpectations(featureStubs: List<Pair<Feature, List<ScenarioStub>>>): List<HttpStubData> =
    featureStubs.flatMap { (feature, stubs) -> stubs.map(feature::matchingStub) }

fun implicitDirsForSpecifications(specFile: File): List<File> =
    listOf(specFile.absoluteFile.resolveSibling("${specFile.nameWithoutExtension}_examples"))

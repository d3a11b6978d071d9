// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.test

import `in`.ralraro.core.HttpRequest
import `in`.ralraro.core.HttpResponse
import `in`.ralraro.stub.valueOf
import java.net.URI
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.net.http.HttpClient as JavaHttpClient
import java.net.http.HttpRequest as JavaHttpRequest

class HttpClient(val baseURL: String) {
    private val client = JavaHttpClient.newHttpClient()

    fun execute(request: HttpRequest): HttpResponse {
        val response = client.send(
            JavaHttpRequest.newBuilder(URI.create(baseURL + request.path))
                .header("Content-Type", "application/json")
                .method(request.method, BodyPublishers.ofString(request.body.toStringLiteral()))
                .build(),
            BodyHandlers.ofString()
        )
        return HttpResponse(response.statusCode(), valueOf(response.body()))
    }
}

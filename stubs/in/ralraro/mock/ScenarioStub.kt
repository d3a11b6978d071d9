// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.mock

import `in`.ralraro.core.HttpRequest
import `in`.ralraro.core.HttpResponse
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.Value

data class ScenarioStub(val request: HttpRequest, val response: HttpResponse)

/**
 * Reads {"http-request": {"method", "path", "body"}, "http-response": {"status", "body"}}.
 */
fun mockFromJSON(mockSpec: Map<String, Value>): ScenarioStub {
    fun part(name: String) = mockSpec[name] as? JSONObjectValue ?: throw ContractException("$name is missing in the expectation")
    fun JSONObjectValue.text(key: String) = findFirstChildByPath(key)?.toStringLiteral() ?: throw ContractException("$key is missing in the expectation")
    fun JSONObjectValue.body() = jsonObject["body"] ?: StringValue("")

    val request = part("http-request")
    val response = part("http-response")

    return ScenarioStub(
        HttpRequest(request.text("method"), request.text("path"), request.body()),
        HttpResponse(response.text("status").toInt(), response.body())
    )
}

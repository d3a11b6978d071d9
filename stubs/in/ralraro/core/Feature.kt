// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core

import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.value.Value
import `in`.ralraro.mock.ScenarioStub
import `in`.ralraro.stub.HttpStubData

data class HttpRequest(val method: String, val path: String, val body: Value)

data class HttpResponse(val status: Int, val body: Value)

data class HttpRequestPattern(val method: String, val path: String)

data class HttpResponsePattern(val status: Int, val body: Pattern)

data class Scenario(
    val name: String,
    val httpRequestPattern: HttpRequestPattern,
    val httpResponsePattern: HttpResponsePattern,
    val resolver: Resolver
)

class Feature(val scenarios: List<Scenario>, val path: String) {
    fun matchingStub(stub: ScenarioStub): HttpStubData {
        if (scenarios.none { it.httpRequestPattern.method == stub.request.method && it.httpRequestPattern.path == stub.request.path })
            throw ContractException("No scenario in $path matches ${stub.request.method} ${stub.request.path}")

        return HttpStubData(stub.request, stub.response)
    }
}

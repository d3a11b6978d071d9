package `in`.ralraro.graphql

import `in`.ralraro.core.HttpRequest
import `in`.ralraro.core.HttpResponse
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.test.HttpClient
import java.io.File
import kotlin.test.fail

// The README's example/, copied into a test's folder, so that a test may change it.
fun copyOfExample(folder: File): File = folder.also { File("example").copyRecursively(it) }

fun expectation(query: String, response: String) = "```graphql\n$query\n```\n\n```json\n$response\n```\n"

fun HttpClient.query(query: String): HttpResponse =
    execute(HttpRequest("POST", "/graphql", JSONObjectValue(mapOf("query" to StringValue(query)))))

fun HttpResponse.at(path: String) = (body as JSONObjectValue).findFirstChildByPath(path)?.toStringLiteral()

// Tries the block until it gives a value, for 15 seconds.
fun <T> eventually(block: () -> T?): T {
    val end = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < end) {
        runCatching(block).getOrNull()?.let { return it }
        Thread.sleep(200)
    }
    fail("No answer in 15 seconds")
}

/*
 * Turns a markdown expectation file into stub JSON: the parser pulls out the graphql and json
 * fenced blocks, and TestData wraps them as a POST /graphql request and a 200 response, with the
 * parsed JSON placed under data and the name of the query's first top-level field.
 */
package `in`.ralraro.graphql.parser

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.NumberValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.graphql.model.GraphQLOperationIdentifier
import `in`.ralraro.graphql.pattern.GraphQLRequestDetails
import java.io.File

/**
 * An expectation: the request's query, and the JSON value of the operation's field.
 */
data class TestData(val printableRequest: String, val response: String) {
    /**
     * Lazy, so the query is parsed only when first needed; a query with no operation or no field
     * throws ContractException at that point.
     */
    private val operationName: String by lazy { GraphQLRequestDetails.from(printableRequest).operationName }

    fun toGraphQLOperationIdentifier() = GraphQLOperationIdentifier(operationName)

    fun toJSON(responsePattern: Pattern, resolver: Resolver): JSONObjectValue {
        val request = JSONObjectValue(
            mapOf(
                "method" to StringValue("POST"),
                "path" to StringValue("/graphql"),
                "body" to JSONObjectValue(mapOf("query" to StringValue(printableRequest)))
            )
        )
        // Example: query { user { id } } with response {"id": 1} gives data {"user": <value parsed
        // by responsePattern>}.
        val data = JSONObjectValue(mapOf(operationName to responsePattern.parse(response, resolver)))
        val response = JSONObjectValue(mapOf("status" to NumberValue(200), "body" to JSONObjectValue(mapOf("data" to data))))

        return JSONObjectValue(mapOf("http-request" to request, "http-response" to response))
    }
}

/**
 * Reads an expectation file: markdown with one ```graphql block and one ```json block.
 */
object TestDataMarkdownParser {
    fun parse(file: File): TestData {
        val text = file.readText()

        // Non-greedy with DOT_MATCHES_ALL, so only the first block of that language counts,
        // spanning lines up to the next fence, and its content is trimmed.
        fun block(language: String) =
            Regex("```$language[ \\t]*\\r?\\n(.*?)```", RegexOption.DOT_MATCHES_ALL).find(text)?.groupValues?.get(1)?.trim()
                ?: throw ContractException("No ```$language block found in expectation file ${file.path}")

        return TestData(block("graphql"), block("json"))
    }
}

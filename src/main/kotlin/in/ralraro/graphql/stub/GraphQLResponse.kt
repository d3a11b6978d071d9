/*
 * Serializable envelope carrying a GraphQL result's optional data and errors JSON.
 */
package `in`.ralraro.graphql.stub

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GraphQLResponse(
    val data: JsonElement? = null,
    val errors: JsonElement? = null,
)

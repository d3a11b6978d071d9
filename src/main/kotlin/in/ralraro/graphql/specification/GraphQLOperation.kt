/*
 * Holds one named operation with its request and response patterns.
 */
package `in`.ralraro.graphql.specification

import `in`.ralraro.core.pattern.Pattern

data class GraphQLOperation(
    val name: String,
    val requestPattern: Pattern,
    val responsePattern: Pattern
)

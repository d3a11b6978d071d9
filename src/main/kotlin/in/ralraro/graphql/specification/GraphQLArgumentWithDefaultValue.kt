package `in`.ralraro.graphql.specification

import `in`.ralraro.core.pattern.Pattern

/**
 * An argument's type, with its default value as the schema writes it, or null.
 */
data class GraphQLArgumentWithDefaultValue(val pattern: Pattern, val defaultValue: String?)

package `in`.ralraro.graphql.pattern

import `in`.ralraro.core.pattern.AnyPattern
import `in`.ralraro.core.pattern.NullPattern
import `in`.ralraro.core.pattern.Pattern

/**
 * True for a pattern that toNullable made: one of null and a type.
 */
fun Pattern.isNullable(): Boolean = this is AnyPattern && NullPattern in pattern

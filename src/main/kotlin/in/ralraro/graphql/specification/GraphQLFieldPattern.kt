/*
 * Wraps a field's type pattern together with its named GraphQL arguments so that the pair can act
 * as one Pattern. Matching, encompassing, parsing and value generation all pass straight to the
 * wrapped pattern, so the arguments have no effect on them. Only row-driven generation differs:
 * each variant of the wrapped pattern is paired with each distinct argument map chosen for the
 * row, and every pairing becomes a new GraphQLFieldPattern through copy. Because this is a data
 * class, its equality also covers the arguments map.
 */
package `in`.ralraro.graphql.specification

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.pattern.ConsumeResult
import `in`.ralraro.core.pattern.HasValue
import `in`.ralraro.core.pattern.PairOfTypes
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.pattern.ReturnValue
import `in`.ralraro.core.pattern.Row
import `in`.ralraro.core.pattern.forEachKeyCombinationInR
import `in`.ralraro.core.value.Value
import `in`.ralraro.graphql.pattern.isNullable

/**
 * Argument keys may carry a trailing "?". newBasedOnR strips it and sets it again itself, so keys
 * with or without it behave the same.
 */
data class GraphQLFieldPattern(override val pattern: Pattern, val arguments: Map<String, GraphQLArgumentWithDefaultValue>) : Pattern {
    /**
     * Type identity comes from the wrapped pattern alone, so two fields with the same type but
     * different arguments report the same alias and name.
     */
    override val typeAlias: String?
        get() = pattern.typeAlias

    override val typeName: String
        get() = pattern.typeName

    override fun encompasses(otherPattern: Pattern, thisResolver: Resolver, otherResolver: Resolver, typeStack: Set<PairOfTypes>): Result {
        return pattern.encompasses(otherPattern, thisResolver, otherResolver, typeStack)
    }

    override fun encompasses(others: List<Pattern>, thisResolver: Resolver, otherResolver: Resolver, lengthError: String, typeStack: Set<PairOfTypes>): ConsumeResult<Pattern, Pattern> {
        return pattern.encompasses(others, thisResolver, otherResolver, lengthError, typeStack)
    }

    override fun fitsWithin(otherPatterns: List<Pattern>, thisResolver: Resolver, otherResolver: Resolver, typeStack: Set<PairOfTypes>): Result {
        return pattern.fitsWithin(otherPatterns, thisResolver, otherResolver, typeStack)
    }

    override fun generateWithAll(resolver: Resolver): Value {
        return pattern.generateWithAll(resolver)
    }

    override fun listOf(valueList: List<Value>, resolver: Resolver): Value {
        return pattern.listOf(valueList, resolver)
    }

    override fun matches(sampleData: Value?, resolver: Resolver): Result {
        return pattern.matches(sampleData, resolver)
    }

    override fun matches(sampleData: List<Value>, resolver: Resolver): ConsumeResult<Value, Value> {
        return pattern.matches(sampleData, resolver)
    }

    override fun negativeBasedOn(row: Row, resolver: Resolver):  Sequence<ReturnValue<Pattern>> {
        return pattern.negativeBasedOn(row, resolver)
    }

    override fun newBasedOn(resolver: Resolver): Sequence<Pattern> {
        return pattern.newBasedOn(resolver)
    }

    override fun parse(value: String, resolver: Resolver): Value {
        return pattern.parse(value, resolver)
    }

    override fun parseToType(valueString: String, resolver: Resolver) : Pattern {
        return pattern.parseToType(valueString, resolver)
    }

    override fun patternSet(resolver: Resolver): List<Pattern> {
        return pattern.patternSet(resolver)
    }

    override fun toNullable(defaultValue: String?): Pattern {
        return pattern.toNullable(defaultValue)
    }

    override fun generate(resolver: Resolver): Value {
        return pattern.generate(resolver)
    }

    /**
     * Gives the same variants as newBasedOnR, with each ReturnValue unwrapped through its value.
     */
    override fun newBasedOn(row: Row, resolver: Resolver): Sequence<Pattern> {
        return newBasedOnR(row, resolver).map {it.value}
    }

    override fun newBasedOnR(row: Row, resolver: Resolver): Sequence<ReturnValue<Pattern>> {
        // Variants of the wrapped type are made first, and the argument maps below are paired with
        // each of them.
        val patterns = pattern.newBasedOn(row, resolver)

        // Nullable arguments without a default value are marked optional with a trailing "?"
        val updatedArguments = arguments.mapKeys { (key, value) -> if(value.pattern.isNullable() && value.defaultValue == null) "${key.removeSuffix("?")}?" else key.removeSuffix("?") }
        // For example, {"id" non-nullable, "filter" nullable with no default, "limit?" nullable
        // with default "10"} becomes the keys "id", "filter?" and "limit", so only filter is
        // marked optional when combinations are drawn from the row.
        val argumentCombinations = updatedArguments.forEachKeyCombinationInR(row) {
            // Once a combination is chosen the marker is no longer needed, so "?" is stripped
            // before the map becomes the field's arguments. distinct then drops combinations that
            // end up equal.
            sequenceOf(HasValue(it.mapKeys { (key, _) -> key.removeSuffix("?") }))
        }.distinct()

        // The output is the cross product with type variants in the outer loop. For example, two
        // variants and three argument maps give six results, in variant-major order.
        return sequence {
            for (pattern in patterns) {
                for (argumentCombination in argumentCombinations) {
                    // The loop variable pattern shadows the property, so copy takes the variant,
                    // and ifValue applies it to the combination.
                    yield (argumentCombination.ifValue { copy(pattern = pattern, arguments = it) })
                }
            }
        }
    }
}

/*
 * Wraps another Pattern so that generated values come out as bare text. generate takes the value
 * the inner pattern generates, turns it into its string literal, and wraps that in a StringValue
 * inside a BareValue. Every other member forwards to the wrapped pattern unchanged, including
 * matching, parsing, compatibility checks and variant generation. The wrapper therefore matches
 * and compares exactly as the inner pattern does. No state is kept beyond the wrapped pattern.
 */
package `in`.ralraro.graphql.pattern

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.pattern.ConsumeResult
import `in`.ralraro.core.pattern.PairOfTypes
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.pattern.ReturnValue
import `in`.ralraro.core.pattern.Row
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.Value
import `in`.ralraro.graphql.value.BareValue
import kotlin.sequences.Sequence

class BarePattern(override val pattern: Pattern) : Pattern {
    override fun matches(sampleData: Value?, resolver: Resolver): Result {
        return pattern.matches(sampleData, resolver)
    }

    override fun generate(resolver: Resolver): Value {
        // The inner value is flattened with toStringLiteral before wrapping, so whatever its type,
        // the result carries only that literal text as a string inside a BareValue.
        return BareValue(StringValue(pattern.generate(resolver).toStringLiteral()))
    }

    override fun generateWithAll(resolver: Resolver): Value {
        // Unlike generate, this returns the inner pattern's value as is, without the
        // string-literal conversion or BareValue wrapping.
        return pattern.generateWithAll(resolver)
    }

    override val typeName: String
        get() = pattern.typeName

    override fun encompasses(
        otherPattern: Pattern,
        thisResolver: Resolver,
        otherResolver: Resolver,
        typeStack: Set<PairOfTypes>
    ): Result {
        return pattern.encompasses(otherPattern, thisResolver, otherResolver, typeStack)
    }

    /**
     * The sequence holds the inner pattern's own variants, so none of them is a BarePattern and
     * their generated values are not wrapped.
     */
    override fun newBasedOn(row: Row, resolver: Resolver): Sequence<Pattern> {
        return pattern.newBasedOn(row, resolver)
    }

    override fun parse(value: String, resolver: Resolver): Value {
        return pattern.parse(value, resolver)
    }

    override fun parseToType(valueString: String, resolver: Resolver): Pattern {
        return pattern.parseToType(valueString, resolver)
    }

    override val typeAlias: String?
        get() = pattern.typeAlias

    /**
     * Returns the inner pattern's nullable form, so the result is no longer a BarePattern and
     * generates unwrapped values.
     */
    override fun toNullable(defaultValue: String?): Pattern {
        return pattern.toNullable(defaultValue)
    }

    override fun newBasedOn(resolver: Resolver): Sequence<Pattern> {
        return pattern.newBasedOn(resolver)
    }

    override fun negativeBasedOn(row: Row, resolver: Resolver): Sequence<ReturnValue<Pattern>> {
        return pattern.negativeBasedOn(row, resolver)
    }

    override fun newBasedOnR(row: Row, resolver: Resolver): Sequence<ReturnValue<Pattern>> {
        return pattern.newBasedOnR(row, resolver)
    }

    override fun matches(sampleData: List<Value>, resolver: Resolver): ConsumeResult<Value, Value> {
        return pattern.matches(sampleData, resolver)
    }

    override fun patternSet(resolver: Resolver): List<Pattern> {
        return pattern.patternSet(resolver)
    }

    override fun listOf(valueList: List<Value>, resolver: Resolver): Value {
        return pattern.listOf(valueList, resolver)
    }

    override fun fitsWithin(
        otherPatterns: List<Pattern>,
        thisResolver: Resolver,
        otherResolver: Resolver,
        typeStack: Set<PairOfTypes>
    ): Result {
        return pattern.fitsWithin(otherPatterns, thisResolver, otherResolver, typeStack)
    }

    override fun encompasses(
        others: List<Pattern>,
        thisResolver: Resolver,
        otherResolver: Resolver,
        lengthError: String,
        typeStack: Set<PairOfTypes>
    ): ConsumeResult<Pattern, Pattern> {
        return pattern.encompasses(others, thisResolver, otherResolver, lengthError, typeStack)
    }

}

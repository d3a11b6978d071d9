// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.pattern

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.Value
import `in`.ralraro.core.value.parsedValue

class ContractException(message: String, val exceptionCause: Throwable? = null) : Exception(message, exceptionCause)

/**
 * A type that values are matched against and generated from.
 */
interface Pattern {
    val pattern: Any
    val typeName: String
    val typeAlias: String?
        get() = null

    fun matches(sampleData: Value?, resolver: Resolver): Result

    fun generate(resolver: Resolver): Value

    fun generateWithAll(resolver: Resolver): Value = generate(resolver)

    // Reads JSON text and throws a ContractException naming the mismatch when it doesn't match.
    fun parse(value: String, resolver: Resolver): Value =
        parsedValue(value).also { matches(it, resolver).throwOnFailure() }

    fun parseToType(valueString: String, resolver: Resolver): Pattern = also { parse(valueString, resolver) }

    fun toNullable(defaultValue: String?): Pattern = AnyPattern(kotlin.collections.listOf(NullPattern, this))

    fun encompasses(otherPattern: Pattern, thisResolver: Resolver, otherResolver: Resolver, typeStack: Set<PairOfTypes>): Result =
        if (otherPattern == this) Result.Success() else Result.Failure("Expected $typeName, got ${otherPattern.typeName}")

    fun encompasses(
        others: List<Pattern>,
        thisResolver: Resolver,
        otherResolver: Resolver,
        lengthError: String,
        typeStack: Set<PairOfTypes>
    ): ConsumeResult<Pattern, Pattern> = ConsumeResult(
        others.firstOrNull()?.let { encompasses(it, thisResolver, otherResolver, typeStack) } ?: Result.Failure(lengthError),
        others.drop(1)
    )

    fun fitsWithin(otherPatterns: List<Pattern>, thisResolver: Resolver, otherResolver: Resolver, typeStack: Set<PairOfTypes>): Result =
        if (otherPatterns.any { it.encompasses(this, otherResolver, thisResolver, typeStack) is Result.Success }) Result.Success()
        else Result.Failure("$typeName fits none of ${otherPatterns.joinToString { it.typeName }}")

    fun newBasedOn(row: Row, resolver: Resolver): Sequence<Pattern> = sequenceOf(this)

    fun newBasedOn(resolver: Resolver): Sequence<Pattern> = sequenceOf(this)

    fun newBasedOnR(row: Row, resolver: Resolver): Sequence<ReturnValue<Pattern>> = newBasedOn(row, resolver).map { HasValue(it) }

    fun negativeBasedOn(row: Row, resolver: Resolver): Sequence<ReturnValue<Pattern>> = emptySequence()

    fun matches(sampleData: List<Value>, resolver: Resolver): ConsumeResult<Value, Value> =
        ConsumeResult(matches(sampleData.firstOrNull(), resolver), sampleData.drop(1))

    fun patternSet(resolver: Resolver): List<Pattern> = kotlin.collections.listOf(this)

    fun listOf(valueList: List<Value>, resolver: Resolver): Value = JSONArrayValue(valueList)
}

interface ReturnValue<out T> {
    val value: T

    fun <U> ifValue(fn: (T) -> U): ReturnValue<U>
}

data class HasValue<T>(override val value: T) : ReturnValue<T> {
    override fun <U> ifValue(fn: (T) -> U): ReturnValue<U> = HasValue(fn(value))
}

class Row

data class PairOfTypes(val first: String, val second: String)

data class ConsumeResult<T, U>(val result: Result, val remainder: List<T>)

/**
 * Passes creator the map with every key, then the map with only the keys that don't end in "?".
 */
fun <T, U> Map<String, T>.forEachKeyCombinationInR(
    row: Row,
    creator: (Map<String, T>) -> Sequence<ReturnValue<U>>
): Sequence<ReturnValue<U>> = sequenceOf(this, filterKeys { !it.endsWith("?") }).flatMap(creator)

fun parsedJSONObject(text: String): JSONObjectValue =
    parsedValue(text) as? JSONObjectValue ?: throw ContractException("Expected a JSON object, got $text")

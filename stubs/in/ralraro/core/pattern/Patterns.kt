// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.pattern

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.value.BooleanValue
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.NullValue
import `in`.ralraro.core.value.NumberValue
import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.Value
import kotlin.random.Random
import kotlin.reflect.KClass

private fun mismatch(expected: String, actual: Value?): Result =
    Result.Failure("Expected $expected, actual was ${actual?.displayableType() ?: "nothing"} ${actual?.toStringLiteral() ?: ""}".trim())

open class ScalarPattern(
    override val typeName: String,
    private val valueType: KClass<out Value>,
    private val generator: () -> Value
) : Pattern {
    override val pattern: Any
        get() = "($typeName)"

    override fun matches(sampleData: Value?, resolver: Resolver): Result =
        if (valueType.isInstance(sampleData)) Result.Success() else mismatch(typeName, sampleData)

    override fun generate(resolver: Resolver): Value = generator()
}

object StringPattern : ScalarPattern("string", StringValue::class, {
    StringValue(List(Random.nextInt(3, 10)) { ('a'..'z').random() }.joinToString(""))
})

object NumberPattern : ScalarPattern("number", NumberValue::class, { NumberValue(Random.nextInt(1000)) })

object BooleanPattern : ScalarPattern("boolean", BooleanValue::class, { BooleanValue(Random.nextBoolean()) })

object NullPattern : ScalarPattern("null", NullValue::class, { NullValue })

/**
 * A key ending in "?" is optional; a key that the pattern does not declare is a mismatch.
 */
data class JSONObjectPattern(override val pattern: Map<String, Pattern>, override val typeAlias: String? = null) : Pattern {
    override val typeName: String
        get() = typeAlias ?: "json object"

    override fun matches(sampleData: Value?, resolver: Resolver): Result {
        if (sampleData !is JSONObjectValue) return mismatch(typeName, sampleData)

        val keys = pattern.keys.associateBy { it.removeSuffix("?") }
        val missing = keys.filter { (name, key) -> !key.endsWith("?") && name !in sampleData.jsonObject }.keys
            .map { Result.Failure("Key $it is missing in $typeName") }
        val checked = sampleData.jsonObject.map { (name, value) ->
            keys[name]?.let { pattern.getValue(it).matches(value, resolver).at("Key $name") }
                ?: Result.Failure("Key $name is not declared in $typeName")
        }

        return Result.fromResults(missing + checked)
    }

    // Only the keys that must be there, so that types which hold themselves end.
    override fun generate(resolver: Resolver): Value =
        JSONObjectValue(pattern.filterKeys { !it.endsWith("?") }.mapValues { it.value.generate(resolver) })
}

data class ListPattern(override val pattern: Pattern) : Pattern {
    override val typeName: String
        get() = "list of ${pattern.typeName}"

    override fun matches(sampleData: Value?, resolver: Resolver): Result =
        if (sampleData !is JSONArrayValue) mismatch(typeName, sampleData)
        else Result.fromResults(sampleData.list.mapIndexed { index, value -> pattern.matches(value, resolver).at("[$index]") })

    override fun generate(resolver: Resolver): Value = JSONArrayValue(List(Random.nextInt(1, 4)) { pattern.generate(resolver) })
}

/**
 * A type named here and looked up through the Resolver when it is used.
 */
data class DeferredPattern(override val pattern: String) : Pattern {
    override val typeName: String
        get() = pattern

    override fun matches(sampleData: Value?, resolver: Resolver): Result =
        resolver.getPattern(pattern).matches(sampleData, resolver)

    override fun generate(resolver: Resolver): Value = resolver.getPattern(pattern).generate(resolver)
}

/**
 * One of several patterns.
 */
data class AnyPattern(override val pattern: List<Pattern>, override val typeAlias: String? = null) : Pattern {
    override val typeName: String
        get() = typeAlias ?: pattern.joinToString(" or ") { it.typeName }

    override fun matches(sampleData: Value?, resolver: Resolver): Result {
        val results = pattern.map { it.matches(sampleData, resolver) }
        // Of a nullable type, the type's own mismatch is told, not null's.
        return results.firstOrNull { it is Result.Success }
            ?: Result.fromResults(results.filterIndexed { index, _ -> pattern[index] != NullPattern }.ifEmpty { results })
    }

    override fun generate(resolver: Resolver): Value = pattern.random().generate(resolver)
}

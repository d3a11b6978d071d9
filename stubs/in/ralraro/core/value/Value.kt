// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.value

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.longOrNull

interface Value {
    // JSON text; a string's own text, unquoted.
    fun toStringLiteral(): String

    fun displayableType(): String

    // Whether an incoming value satisfies this one.
    fun isSatisfiedBy(incoming: Value): Boolean = this == incoming
}

data class StringValue(val string: String) : Value {
    override fun toStringLiteral() = string
    override fun displayableType() = "string"
}

data class NumberValue(val number: Number) : Value {
    override fun toStringLiteral() = number.toString()
    override fun displayableType() = "number"
}

data class BooleanValue(val booleanValue: Boolean) : Value {
    override fun toStringLiteral() = booleanValue.toString()
    override fun displayableType() = "boolean"
}

object NullValue : Value {
    override fun toStringLiteral() = "null"
    override fun displayableType() = "null"
}

data class JSONObjectValue(val jsonObject: Map<String, Value> = emptyMap()) : Value {
    override fun toStringLiteral() = toJsonElement().toString()
    override fun displayableType() = "json object"

    fun findFirstChildByPath(path: String): Value? =
        path.split(".").fold<String, Value?>(this) { value, key -> (value as? JSONObjectValue)?.jsonObject?.get(key) }
}

data class JSONArrayValue(val list: List<Value>) : Value {
    override fun toStringLiteral() = toJsonElement().toString()
    override fun displayableType() = "json array"
}

fun parsedValue(text: String): Value = Json.parseToJsonElement(text).toValue()

private fun JsonElement.toValue(): Value = when (this) {
    is JsonObject -> JSONObjectValue(mapValues { it.value.toValue() })
    is JsonArray -> JSONArrayValue(map { it.toValue() })
    JsonNull -> NullValue
    is JsonPrimitive -> when {
        isString -> StringValue(content)
        else -> booleanOrNull?.let(::BooleanValue) ?: NumberValue(longOrNull ?: double)
    }
}

private fun Value.toJsonElement(): JsonElement = when (this) {
    is JSONObjectValue -> JsonObject(jsonObject.mapValues { it.value.toJsonElement() })
    is JSONArrayValue -> JsonArray(list.map { it.toJsonElement() })
    is NumberValue -> JsonPrimitive(number)
    is BooleanValue -> JsonPrimitive(booleanValue)
    NullValue -> JsonNull
    else -> JsonPrimitive(toStringLiteral())
}

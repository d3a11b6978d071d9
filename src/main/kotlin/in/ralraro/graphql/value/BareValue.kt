package `in`.ralraro.graphql.value

import `in`.ralraro.core.value.StringValue
import `in`.ralraro.core.value.Value

/**
 * A value written bare, as a GraphQL argument value is: its literal is the text, unquoted.
 */
data class BareValue(val stringValue: StringValue) : Value {
    override fun toStringLiteral() = stringValue.string

    override fun displayableType() = stringValue.displayableType()
}

package `in`.ralraro.graphql.stub

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Result
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.NullValue
import `in`.ralraro.core.value.Value
import `in`.ralraro.graphql.pattern.GraphQLFieldValue

fun matchResponseAgainstSelectedFields(
    responseBody: Value,
    fieldsQueriedFor: List<GraphQLFieldValue>,
    resolver: Resolver,
    query: String
): Result {
    // An empty selection accepts any value, scalars included.
    if (fieldsQueriedFor.isEmpty()) return Result.Success()

    // A null value satisfies any selection. Scalars cannot carry fields, so they throw rather than
    // fail.
    return when (responseBody) {
        is JSONArrayValue -> matchList(responseBody, fieldsQueriedFor, resolver, query)
        is JSONObjectValue -> matchObject(responseBody, fieldsQueriedFor, resolver, query)
        is NullValue -> Result.Success()
        else -> throw ContractException("Cannot query for fields named ${fieldsQueriedFor.joinToString(", ") { it.name }} from type ${responseBody.displayableType()}")
    }
}

fun matchObject(responseBodyObject: JSONObjectValue, fieldsQueriedFor: List<GraphQLFieldValue>, resolver: Resolver, query: String): Result {

    val fieldNamesRequested = fieldsQueriedFor.map { it.name }.toSet()
    val fieldNames = responseBodyObject.jsonObject.keys

    // Keys must equal the selected names exactly. Missing and unexpected fields are both reported,
    // and nested selections are not checked until the names match.
    if(fieldNamesRequested != fieldNames) {
        val missingFields = fieldNamesRequested.minus(fieldNames).takeIf { it.isNotEmpty() }?.let {
            Result.Failure("Fields ${it.joinToString(", ")} missing in expected response to $query")
        }

        val unexpectedFields = fieldNames.minus(fieldNamesRequested).takeIf { it.isNotEmpty() }?.let {
            Result.Failure("Unexpected fields ${it.joinToString(", ")} found in expected response to $query")
        }

        return Result.fromFailures(listOfNotNull(unexpectedFields, missingFields))
    }

    // Only fields with their own selection set are descended into. getValue cannot fail here
    // because the key sets matched above.
    return fieldsQueriedFor.filter { it.selectionSet.isNotEmpty() }.map { subField ->
        matchResponseAgainstSelectedFields(responseBodyObject.jsonObject.getValue(subField.name), subField.selectionSet, resolver, query)
    }.let(Result.Companion::fromResults)
}

/**
 * Every array element is checked against the same selection.
 */
fun matchList(responseBodyArray: JSONArrayValue, fieldsQueriedFor: List<GraphQLFieldValue>, resolver: Resolver, query: String): Result =
    responseBodyArray.list.map {
        matchResponseAgainstSelectedFields(it, fieldsQueriedFor, resolver, query)
    }.let(Result.Companion::fromResults)

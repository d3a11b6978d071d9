/*
 * Parses query text with graphql-java and reduces it to the name of the first top-level field in
 * the first operation, plus a tree of the field names that field selects.
 */
package `in`.ralraro.graphql.pattern

import graphql.language.Field
import graphql.language.OperationDefinition
import graphql.language.SelectionSet
import graphql.parser.Parser
import `in`.ralraro.core.pattern.ContractException

/**
 * A selected field, with the fields selected from it.
 */
data class GraphQLFieldValue(val name: String, val selectionSet: List<GraphQLFieldValue>)

/**
 * The first top-level field of a query's operation, and what it selects.
 */
data class GraphQLRequestDetails(val operationName: String, val selectedFields: List<GraphQLFieldValue>) {
    companion object {
        fun from(query: String): GraphQLRequestDetails {
            val operation = Parser.parse(query).getDefinitionsOfType(OperationDefinition::class.java).firstOrNull()
                ?: throw ContractException("No GraphQL operation found in $query")
            val field = operation.selectionSet.selections.filterIsInstance<Field>().firstOrNull()
                ?: throw ContractException("No field selected in $query")

            return GraphQLRequestDetails(field.name, fieldsOf(field.selectionSet))
        }

        /**
         * Recurses through nested selection sets; fragment spreads and inline fragments are not
         * Fields and are dropped, and a leaf field's null selection set gives an empty list.
         */
        private fun fieldsOf(selectionSet: SelectionSet?): List<GraphQLFieldValue> =
            selectionSet?.selections.orEmpty().filterIsInstance<Field>().map { GraphQLFieldValue(it.name, fieldsOf(it.selectionSet)) }
    }
}

package `in`.ralraro.graphql.model

/**
 * Names a GraphQL operation by its top-level field.
 */
data class GraphQLOperationIdentifier(val id: String)

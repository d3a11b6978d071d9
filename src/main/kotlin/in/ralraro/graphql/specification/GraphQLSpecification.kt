/*
 * Each scenario pairs a POST /graphql request with a 200 response whose GraphQLFieldPattern wraps
 * the field's return type and its named argument patterns. Type references become DeferredPatterns
 * looked up by name in one Resolver shared by every scenario, which holds a pattern for every
 * scalar and type definition in the registry.
 */
package `in`.ralraro.graphql.specification

import graphql.language.AstPrinter
import graphql.language.ImplementingTypeDefinition
import graphql.language.InputObjectTypeDefinition
import graphql.language.ListType
import graphql.language.NonNullType
import graphql.language.ObjectTypeDefinition
import graphql.language.Type
import graphql.language.TypeDefinition
import graphql.language.TypeName
import graphql.language.UnionTypeDefinition
import graphql.schema.idl.SchemaParser
import graphql.schema.idl.TypeDefinitionRegistry
import `in`.ralraro.core.Feature
import `in`.ralraro.core.HttpRequestPattern
import `in`.ralraro.core.HttpResponsePattern
import `in`.ralraro.core.Resolver
import `in`.ralraro.core.Scenario
import `in`.ralraro.core.pattern.AnyPattern
import `in`.ralraro.core.pattern.BooleanPattern
import `in`.ralraro.core.pattern.DeferredPattern
import `in`.ralraro.core.pattern.JSONObjectPattern
import `in`.ralraro.core.pattern.ListPattern
import `in`.ralraro.core.pattern.NumberPattern
import `in`.ralraro.core.pattern.Pattern
import `in`.ralraro.core.pattern.StringPattern
import java.io.File

/**
 * A GraphQL schema, read as a feature with one scenario for each field of Query and of Mutation.
 */
class GraphQLSpecification(private val path: String, private val registry: TypeDefinitionRegistry) {
    fun toFeature(): Feature {
        // Custom scalars and enums are strings; object, input and interface types are JSON objects
        // of their fields, each optional, as a response holds only the fields that were selected.
        val resolver = Resolver(registry.scalars().mapValues { StringPattern } + registry.types().mapValues { (_, type) -> patternOf(type) })

        // A missing root type is dropped by mapNotNull, and Query fields come before Mutation
        // fields.
        val scenarios = listOf("Query", "Mutation").mapNotNull { registry.getType(it, ObjectTypeDefinition::class.java).orElse(null) }
            .flatMap { it.fieldDefinitions }
            .map { field ->
                val arguments = field.inputValueDefinitions.associate {
                    // A default is printed back as GraphQL source, so a default of 10 is kept as
                    // the text "10"; an argument with no default gets null.
                    it.name to GraphQLArgumentWithDefaultValue(patternOf(it.type), it.defaultValue?.let(AstPrinter::printAst))
                }
                Scenario(
                    field.name,
                    HttpRequestPattern("POST", "/graphql"),
                    HttpResponsePattern(200, GraphQLFieldPattern(patternOf(field.type), arguments)),
                    resolver
                )
            }

        return Feature(scenarios, path)
    }

    /**
     * Object and interface types share the ImplementingTypeDefinition branch; a union becomes an
     * AnyPattern of its member types, each non-null.
     */
    private fun patternOf(type: TypeDefinition<*>): Pattern = when (type) {
        is ImplementingTypeDefinition<*> -> objectPatternOf(type.name, type.fieldDefinitions.associate { it.name to it.type })
        is InputObjectTypeDefinition -> objectPatternOf(type.name, type.inputValueDefinitions.associate { it.name to it.type })
        is UnionTypeDefinition -> AnyPattern(type.memberTypes.map { patternOf(it, nullable = false) }, type.name)
        else -> StringPattern
    }

    /**
     * Field nullability still applies under the "?" key: id: ID! maps "id?" to a plain
     * StringPattern, while name: String maps "name?" to a nullable one.
     */
    private fun objectPatternOf(name: String, fields: Map<String, Type<*>>) =
        JSONObjectPattern(fields.entries.associate { (field, type) -> "$field?" to patternOf(type) }, name)

    // Nullable unless marked with "!".
    private fun patternOf(type: Type<*>, nullable: Boolean = true): Pattern {
        // NonNullType returns early with nullable false, and list elements recurse with the
        // default, so [Int] is a nullable list of nullable numbers while [Int!]! has neither null.
        val pattern = when (type) {
            is NonNullType -> return patternOf(type.type, nullable = false)
            is ListType -> ListPattern(patternOf(type.type))
            else -> (type as TypeName).name.let { builtInTypes[it] ?: DeferredPattern(it) }
        }
        return if (nullable) pattern.toNullable(null) else pattern
    }

    companion object {
        /**
         * Any name outside this map, custom scalars included, becomes a DeferredPattern resolved
         * through the Resolver.
         */
        private val builtInTypes = mapOf(
            "Int" to NumberPattern,
            "Float" to NumberPattern,
            "Boolean" to BooleanPattern,
            "ID" to StringPattern,
            "String" to StringPattern
        )

        fun fromFile(path: String) = GraphQLSpecification(path, SchemaParser().parse(File(path)))
    }
}

/*
 * Loads example/products.graphqls into a Feature and checks the GraphQLFieldPattern behind each
 * operation's scenario: the argument sets that newBasedOnR produces, and that BarePattern yields
 * an unquoted BareValue.
 */
package `in`.ralraro.graphql.specification

import `in`.ralraro.core.Resolver
import `in`.ralraro.core.pattern.Row
import `in`.ralraro.graphql.pattern.BarePattern
import `in`.ralraro.graphql.value.BareValue
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs

class GraphQLFieldPatternTest {
    private val feature = GraphQLSpecification.fromFile("example/products.graphqls").toFeature()

    /**
     * single throws unless exactly one scenario has this name, and the cast expects the response
     * body pattern to be a GraphQLFieldPattern.
     */
    private fun field(name: String) = feature.scenarios.single { it.name == name }.httpResponsePattern.body as GraphQLFieldPattern

    private fun argumentCombinations(field: String) =
        field(field).newBasedOnR(Row(), Resolver()).map { (it.value as GraphQLFieldPattern).arguments.keys }.toList()

    @Test
    fun `newBasedOnR gives a nullable argument without a default both with and without it`() {
        // The expected order is the full set first, then the set without limit; the argument id in
        // product gives only one set.
        assertEquals(listOf(setOf("limit", "offset"), setOf("offset")), argumentCombinations("products"))
        assertEquals(listOf(setOf("id")), argumentCombinations("product"))
    }

    @Test
    fun `BarePattern generates a BareValue whose literal is unquoted`() {
        val value = BarePattern(field("product").arguments.getValue("id").pattern).generate(Resolver())

        assertIs<BareValue>(value)
        assertFalse(value.toStringLiteral().startsWith("\""))
    }
}

package `in`.ralraro.graphql.stub

import graphql.language.AstPrinter
import graphql.parser.Parser
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.core.value.Value

/**
 * An expected GraphQL request body: an incoming body satisfies it when both queries parse to the same
 * document, formatting aside.
 */
data class GraphQLRequestValue(val jsonObject: JSONObjectValue) : Value {
    private val expectedQuery by lazy { jsonObject.findFirstChildByPath("query")?.let { normalised(it) } }

    override fun toStringLiteral() = jsonObject.toStringLiteral()

    override fun displayableType() = "graphql request"

    override fun isSatisfiedBy(incoming: Value): Boolean {
        val query = (incoming as? JSONObjectValue)?.findFirstChildByPath("query") ?: return false
        return runCatching { normalised(query) }.getOrNull() == expectedQuery
    }

    private fun normalised(query: Value) = AstPrinter.printAstCompact(Parser.parse(query.toStringLiteral()))
}

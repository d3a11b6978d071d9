/*
 * Builds GraphQLStub instances in process over a fresh copy of example/ and queries them through
 * each stub's own client. The private stub helper binds products.graphqls to the given data
 * folders on port 0, while the last test goes through the public overload, which finds the schema
 * from the config file named by Configuration.globalConfigFileName. Each stub that starts is
 * closed through use. The tests cover introspection, matching a stubbed query, the 400 for an
 * unstubbed one, and the ContractException messages raised while loading bad expectation files.
 */
package `in`.ralraro.graphql.stub

import `in`.ralraro.core.Configuration
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.utilities.ContractPathData
import `in`.ralraro.core.value.JSONArrayValue
import `in`.ralraro.core.value.JSONObjectValue
import `in`.ralraro.graphql.at
import `in`.ralraro.graphql.copyOfExample
import `in`.ralraro.graphql.expectation
import `in`.ralraro.graphql.query
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class GraphQLStubTest {
    @TempDir
    lateinit var folder: File

    /**
     * Runs before every test, so each test gets its own copy in its own TempDir and may rename or
     * add files there.
     */
    @BeforeEach
    fun copyExample() {
        copyOfExample(folder)
    }

    /**
     * dataDirs may be empty, which gives a stub with the schema and no expectations, as the
     * introspection test uses.
     */
    private fun stub(vararg dataDirs: File) = GraphQLStub.createGraphQLStub(
        listOf(ContractPathData(folder.path, folder.resolve("products.graphqls").path)),
        dataDirs.map { it.path },
        "localhost",
        0
    )

    @Test
    fun `an introspection query is answered from the schema`() {
        stub().use { stub ->
            val body = stub.client.query("{ __schema { queryType { fields { name } } } }").body as JSONObjectValue

            val fields = body.findFirstChildByPath("data.__schema.queryType.fields") as JSONArrayValue
            assertEquals(listOf("product", "products"), fields.list.map { (it as JSONObjectValue).findFirstChildByPath("name")?.toStringLiteral() })
        }
    }

    @Test
    fun `a stubbed query is answered whatever its whitespace and __typename, and any other gets a 400`() {
        stub(folder.resolve("data")).use { stub ->
            val response = stub.client.query("query {product(id:\"1\"){id name price __typename}}")

            assertEquals(200, response.status)
            assertEquals("""{"data":{"product":{"id":"1","name":"Pen","price":1.5}}}""", response.body.toStringLiteral())
            // Only id 1 is stubbed, so the query for id 2 matches nothing and gets a 400.
            assertEquals(400, stub.client.query("""{ product(id: "2") { id name price } }""").status)
        }
    }

    @Test
    fun `an expectation that does not fit its query or the schema stops the stub from loading`() {
        // Each entry maps an expectation file's text to part of the error that file must raise: an
        // undeclared field, a wrongly typed field, an operation the schema lacks, and a file with
        // no graphql block.
        val messages = mapOf(
            expectation("""{ product(id: "1") { id } }""", """{"id": "1", "name": "Pen"}""") to "Unexpected fields name found",
            expectation("""{ product(id: "1") { id price } }""", """{"id": "1", "price": "cheap"}""") to "Key price: Expected number",
            expectation("""{ user(id: "1") { id } }""", """{"id": "1"}""") to "GraphQL operation for user not found",
            "# no query here" to "No ```graphql block found",
        )

        // Each case gets its own folder, bad0, bad1 and so on, so each stub load sees exactly one
        // bad file.
        messages.entries.forEachIndexed { index, (text, message) ->
            val data = folder.resolve("bad$index").apply { mkdir() }
            data.resolve("expectation.md").writeText(text)

            assertContains(assertFailsWith<ContractException> { stub(data) }.message!!, message)
        }
    }

    @Test
    fun `the public createGraphQLStub reads the configured schema and its examples folder`() {
        // The data folder is renamed to products_examples, the examples folder this test expects
        // the public overload to read for products.graphqls.
        folder.resolve("data").renameTo(folder.resolve("products_examples"))
        // A global setting, read by the public overload to find the config and through it the
        // schema.
        Configuration.globalConfigFileName = folder.resolve("ralraro.json").path

        GraphQLStub.createGraphQLStub(emptyList(), "localhost", 0).use { stub ->
            assertEquals("Pen", stub.client.query("""{ product(id: "1") { id name price } }""").at("data.product.name"))
        }
    }
}

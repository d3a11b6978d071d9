/*
 * Runs the stub subcommand of RalraroGraphQLCommand on a daemon thread against a fresh copy of
 * example/ in a temporary folder, then queries it over HTTP from the test thread. Each test picks
 * a free port, waits for the server with eventually, which retries for up to 15 seconds, and reads
 * the answer through the at path helper. The first test also rewrites an expectation file and
 * waits until the served answer follows the change. The second passes the schema file as a
 * positional argument rather than through --config.
 */
package `in`.ralraro.graphql.application

import `in`.ralraro.graphql.at
import `in`.ralraro.graphql.copyOfExample
import `in`.ralraro.graphql.eventually
import `in`.ralraro.graphql.query
import `in`.ralraro.test.HttpClient
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import picocli.CommandLine
import java.io.File
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlin.test.assertEquals

class StubCommandTest {
    @Test
    fun `the stub command serves an expectation, and serves it anew when the file changes`(@TempDir folder: File) {
        copyOfExample(folder)
        // Port 0 makes the system pick a free port; its number is kept after the socket closes so
        // that the stub can bind it.
        val port = ServerSocket(0).use { it.localPort }
        val data = folder.resolve("data")

        // Daemon, so that this thread does not keep the JVM from exiting once the tests end.
        thread(isDaemon = true) {
            CommandLine(RalraroGraphQLCommand()).execute("stub", "--config", folder.resolve("ralraro.json").path, "--host", "localhost", "--port", "$port", "--data", data.path)
        }

        val client = HttpClient("http://localhost:$port")
        val query = """{ product(id: "1") { id name price } }"""
        // eventually catches the connection failures from a server that has not yet started and
        // keeps retrying until a response comes back.
        assertEquals("Pen", eventually { client.query(query) }.at("data.product.name"))

        data.resolve("product.md").let { it.writeText(it.readText().replace("Pen", "Pencil")) }
        // takeIf turns a stale answer into null, so eventually keeps polling until the changed
        // file is served or 15 seconds pass.
        eventually { client.query(query).takeIf { it.at("data.product.name") == "Pencil" } }
    }

    @Test
    fun `the stub command serves the schemas named on its command line`(@TempDir folder: File) {
        copyOfExample(folder)
        val port = ServerSocket(0).use { it.localPort }

        thread(isDaemon = true) {
            CommandLine(RalraroGraphQLCommand()).execute("stub", folder.resolve("products.graphqls").path, "--host", "localhost", "--port", "$port", "--data", folder.resolve("data").path)
        }

        val response = eventually { HttpClient("http://localhost:$port").query("""{ product(id: "1") { id name price } }""") }
        assertEquals("Pen", response.at("data.product.name"))
    }
}

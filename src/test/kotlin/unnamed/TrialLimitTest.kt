/*
 * Checks that loading a stub with more expectation files than the trial allows fails with a
 * ContractException naming the limit.
 */
package unnamed

import `in`.ralraro.core.Configuration
import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.graphql.copyOfExample
import `in`.ralraro.graphql.stub.GraphQLStub
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertFailsWith

class TrialLimitTest {
    @Test
    fun `the 11th expectation read stops the stub from loading`(@TempDir folder: File) {
        copyOfExample(folder)
        val data = folder.resolve("data")
        // Ten copies of product.md join the files already in data, so at least 11 expectations are
        // read, one more than the limit of 10.
        repeat(10) { data.resolve("product.md").copyTo(data.resolve("copy$it.md")) }
        Configuration.globalConfigFileName = folder.resolve("ralraro.json").path

        // The public overload takes data as an examples folder and finds the schema through the
        // config file set just above.
        val error = assertFailsWith<ContractException> { GraphQLStub.createGraphQLStub(listOf(data.path), "localhost", 0) }
        assertContains(error.message!!, "trial limit of 10 reached")
    }
}

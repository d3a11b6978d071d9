/*
 * Runs a command-line stub server for GraphQL schemas. It takes schema paths from positional
 * arguments, or from a configuration file when none are given, keeps only paths ending in
 * .graphqls, and exits with a message if none remain. It then starts a GraphQLStub, registers a
 * JVM shutdown hook that closes it, and watches the schema paths plus data directories, restarting
 * the server on each change. The stubServer field is shared by start, restart and the shutdown
 * hook. It holds the latest successfully started server, or null after a stop.
 */
package `in`.ralraro.graphql.application.command

import `in`.ralraro.core.log.LogTail
import `in`.ralraro.core.log.NewLineLogMessage
import `in`.ralraro.core.log.StringLog
import `in`.ralraro.core.log.consoleLog
import `in`.ralraro.core.log.logger
import `in`.ralraro.core.utilities.ContractPathData
import `in`.ralraro.core.utilities.ContractSource
import `in`.ralraro.core.utilities.StubServerWatcher
import `in`.ralraro.core.utilities.contractFilePathsFrom
import `in`.ralraro.core.utilities.exitWithMessage
import `in`.ralraro.graphql.config.Config
import `in`.ralraro.graphql.stub.GraphQLStub
import picocli.CommandLine
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.Callable

@CommandLine.Command(
    name = "stub",
    mixinStandardHelpOptions = true,
    description = ["Start a stub server using GraphQL specifications"]
)
/**
 * Picocli fills the annotated fields from the command line before invoking call.
 */
class StubCommand : Callable<Any> {
    @CommandLine.Parameters(arity = "0..*", description = ["GraphQL schema file paths"])
    private var contractPaths: List<String> = listOf()

    @CommandLine.Option(names = ["--config"], description = ["Configuration file naming the schemas, used when no paths are given"])
    private var configFileName: String? = null

    @CommandLine.Option(names = ["--host"], description = ["Host for the http stub"], defaultValue = "0.0.0.0")
    lateinit var host: String

    @CommandLine.Option(names = ["--port"], description = ["Port for the http stub"], defaultValue = "9000")
    var port: Int = 0

    @CommandLine.Option(
        names = ["--data"],
        required = false,
        description = ["Directory in which expectations may be found"]
    )
    /**
     * These directories are passed to the stub and are also watched, so changing an expectation
     * file triggers a restart.
     */
    var dataDirs: List<String> = mutableListOf()

    private var canonicalConfigPath: String? = null
    private var stubServer: GraphQLStub? = null

    override fun call(): Any {
        runCommand()
        return Unit
    }

    private fun runCommand() {      //NOSONAR
        // Setting the global name must happen before Config.configFileName is read below, so that
        // lookup uses the --config value.
        configFileName?.let {
            Config.globalConfigFileName = it
        }

        try {
            val contractPathData = if (contractPaths.isEmpty()) {
                logger.debug("No contractPaths specified. Using configuration file named $configFileName")
                this.canonicalConfigPath = File(Config.configFileName).canonicalPath

                contractFilePathsFrom(
                    Config.configFileName,
                    ".ralraro",
                    ::stubContractsOf
                )
            } else {
                // Positional paths are wrapped with an empty first field, the same form
                // startServer builds again from contractPaths.
                contractPaths.map { ContractPathData("", it) }
            }

            // Only GraphQL schema files are served.
            val graphqlPaths = contractPathData.filter { it.path.endsWith(".graphqls") }
            // contractPaths is overwritten with the filtered list, so startServer and the watcher
            // see only schema files; for example ["a.graphqls", "b.yaml"] becomes ["a.graphqls"].
            contractPaths = graphqlPaths.map { it.path }

            if (contractPaths.isEmpty()) {
                // The message lists every path found before filtering, including the rejected
                // ones.
                exitWithMessage("Load Error -\nNo graphQL specification found at the following provided paths:\n${contractPathData.map { it.path }}")
            }

            startServer()

            registerShutdownHook()

            val stubServerWatcher = StubServerWatcher(contractPaths + dataDirs)
            // The watcher invokes restartServer on each detected change, reusing the current host,
            // port and contractPaths.
            stubServerWatcher.watchForChanges {
                restartServer()
            }
        } catch (e: Throwable) {
            // Any failure while loading paths, starting the server or setting up the watcher is
            // logged here rather than propagated out of call.
            consoleLog(e)
        }
    }

    private fun startServer() {
        // The port is replaced by an OS-assigned one only while it still equals 9000 and that
        // port is in use.
        port = if (port == 9000 && isPortInUse(host, port)) findFreePort() else port

        consoleLog(StringLog("Starting the server on port $port"))

        // Serves the schemas found above.
        val server = GraphQLStub.createGraphQLStub(contractPaths.map { ContractPathData("", it) }, dataDirs, host, port)
        
        consoleLog(NewLineLogMessage)
        consoleLog(
            StringLog(
                "Stub server is running on http://${host}:${port}. Ctrl + C to stop."
            )
        )
        LogTail.storeSnapshot()
        // The field is set only after creation returns, so a failed start leaves it null and later
        // closes skip it.
        stubServer = server
    }

    private fun restartServer() {
        consoleLog(StringLog("Stopping servers..."))
        try {
            // If close throws, stubServer is not cleared, yet a new start is still attempted in
            // the next block.
            stubServer?.close()
            stubServer = null
            consoleLog(StringLog("Stopped."))
        } catch (e: Throwable) {
            consoleLog(e, "Error stopping server")
        }
        try {
            startServer()
        } catch (e: Throwable) {
            consoleLog(e, "Error starting server")
        }
    }

    /**
     * Tries to bind a socket with backlog 1 on the resolved host; a successful bind is closed at
     * once and means free. Any IOException, including an unresolvable host, counts as in use.
     */
    private fun isPortInUse(host: String, port: Int): Boolean {
        return try {
            val inetAddress = InetAddress.getByName(host)
            ServerSocket(port, 1, inetAddress).use {
                false
            }
        } catch (exception: IOException) {
            true
        }
    }

    private fun findFreePort(): Int {
        logger.log("Checking for a free port")
        // Port 0 asks the OS for an ephemeral port, which is read and the socket closed before the
        // stub binds it.
        val port = ServerSocket(0).use {
            it.localPort
        }

        if (port > 0) {
            logger.log("Free port found: $port")
            return port
        } else
            throw RuntimeException("Could not find a free port")
    }

    private fun registerShutdownHook() {
        // The hook reads stubServer when it runs, so it closes whichever server is current at
        // shutdown; only InterruptedException is caught.
        val shutdownHook = Thread {
            try {
                consoleLog(StringLog("Shutting down stub servers"))
                stubServer?.close()
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }

        Runtime.getRuntime().addShutdownHook(shutdownHook)
    }

    /**
     * Passed as a function reference so contractFilePathsFrom takes the stub contracts from each
     * source in the config.
     */
    private fun stubContractsOf(contractSource: ContractSource) = contractSource.stubContracts
}

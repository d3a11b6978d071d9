/*
 * Runs the command-line tool: picocli routes the arguments to the stub subcommand or the standard
 * help options, and the process exits with picocli's code.
 */
package `in`.ralraro.graphql.application

import `in`.ralraro.graphql.application.command.StubCommand
import picocli.CommandLine
import kotlin.system.exitProcess

@CommandLine.Command(
    name = "ralraro-graphql",
    mixinStandardHelpOptions = true,
    subcommands = [StubCommand::class]
)
class RalraroGraphQLCommand

fun main(args: Array<String>) {
    exitProcess(CommandLine(RalraroGraphQLCommand()).execute(*args))
}

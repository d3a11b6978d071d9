// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.utilities

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import kotlin.system.exitProcess

data class ContractPathData(val baseDir: String, val path: String)

data class ContractSource(val stubContracts: List<String>)

/**
 * Reads the config {"sources": [{"stub": ["schema.graphqls"]}]} and gives the paths that the selector
 * picks, resolved against the config file's folder.
 */
fun contractFilePathsFrom(
    configFilePath: String,
    workingDirectory: String,
    selectContracts: (ContractSource) -> List<String>
): List<ContractPathData> {
    val configFile = File(configFilePath).absoluteFile
    val sources = Json.parseToJsonElement(configFile.readText()).jsonObject["sources"]?.jsonArray.orEmpty()

    return sources.flatMap { source ->
        val stubContracts = source.jsonObject["stub"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content }
        selectContracts(ContractSource(stubContracts))
    }.map { ContractPathData(configFile.parent, configFile.resolveSibling(it).canonicalPath) }
}

fun exitWithMessage(message: String): Nothing {
    println(message)
    exitProcess(1)
}

/**
 * The messages of the exception and of its causes, a line each, without repeats.
 */
fun exceptionCauseMessage(e: Throwable): String =
    generateSequence(e) { it.cause }.flatMap { (it.message ?: it.javaClass.simpleName).lines() }.distinct().joinToString("\n")

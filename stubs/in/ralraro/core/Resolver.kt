// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core

import `in`.ralraro.core.pattern.ContractException
import `in`.ralraro.core.pattern.Pattern

/**
 * Holds a schema's named type patterns, so that types can refer to each other and to themselves.
 */
class Resolver(private val patterns: Map<String, Pattern> = emptyMap()) {
    fun getPattern(typeName: String): Pattern =
        patterns[typeName] ?: throw ContractException("Type $typeName is not defined")
}

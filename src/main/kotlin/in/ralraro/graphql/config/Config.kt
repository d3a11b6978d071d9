/*
 * Gives the config file name: the override in globalConfigFileName, else the core default.
 */
package `in`.ralraro.graphql.config

import `in`.ralraro.core.configFileName as ralraroConfigFileName

class Config {
    companion object {
        internal var globalConfigFileName: String? = null

        val configFileName: String get() = globalConfigFileName ?: ralraroConfigFileName
    }
}

// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core

const val configFileName = "ralraro.json"

var globalConfigFileName = "./$configFileName"

class Configuration {
    companion object {
        // The same setting as the top-level globalConfigFileName.
        var globalConfigFileName: String
            get() = `in`.ralraro.core.globalConfigFileName
            set(value) {
                `in`.ralraro.core.globalConfigFileName = value
            }
    }
}

// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.log

import `in`.ralraro.core.utilities.exceptionCauseMessage

interface LogMessage {
    fun toLogString(): String
}

data class StringLog(val text: String) : LogMessage {
    override fun toLogString() = text
}

object NewLineLogMessage : LogMessage {
    override fun toLogString() = ""
}

/**
 * The last lines logged, and a copy of them taken when the stub has started.
 */
object LogTail {
    private const val size = 1000
    private val lines = ArrayDeque<String>()
    private var snapshot: List<String> = emptyList()

    @Synchronized
    fun append(line: String) {
        lines.addLast(line)
        if (lines.size > size) lines.removeFirst()
    }

    @Synchronized
    fun storeSnapshot() {
        snapshot = lines.toList()
    }
}

fun consoleLog(message: LogMessage) {
    val text = message.toLogString()
    println(text)
    LogTail.append(text)
}

fun consoleLog(e: Throwable) = consoleLog(StringLog(exceptionCauseMessage(e)))

fun consoleLog(e: Throwable, message: String) = consoleLog(StringLog("$message: ${exceptionCauseMessage(e)}"))

object logger {
    fun log(message: String) = consoleLog(StringLog(message))

    // Debug lines go to the tail only, not to the console.
    fun debug(message: String) = LogTail.append(message)

    fun newLine() = consoleLog(NewLineLogMessage)
}

// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core.utilities

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY

/**
 * Watches files and folders, and calls back once for each change among them. It blocks.
 */
class StubServerWatcher(private val paths: List<String>) {
    fun watchForChanges(onChange: () -> Unit) {
        val watched = paths.map { File(it).canonicalFile }
        val watchService = FileSystems.getDefault().newWatchService()

        watched.flatMap { if (it.isDirectory) it.walk().filter(File::isDirectory).toList() else listOfNotNull(it.parentFile) }
            .filter(File::isDirectory)
            .distinct()
            .forEach { it.toPath().register(watchService, ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE) }

        while (true) {
            val key = watchService.take()
            val folder = key.watchable() as Path
            val changed = key.pollEvents().map { folder.resolve(it.context() as Path).toFile() }
            key.reset()

            if (changed.any { file -> watched.any { file.startsWith(it) } }) onChange()
        }
    }
}

// Stand-in for the maker's core library, which no registry serves: written from this project's callers.
package `in`.ralraro.core

import `in`.ralraro.core.pattern.ContractException

sealed class Result {
    class Success : Result()

    data class Failure(val message: String) : Result()

    fun throwOnFailure(): Result = when (this) {
        is Failure -> throw ContractException(message)
        is Success -> this
    }

    // Prefixes a failure's message with where in the value it happened.
    fun at(place: String): Result = if (this is Failure) Failure("$place: $message") else this

    companion object {
        fun fromFailures(failures: List<Failure>): Result =
            if (failures.isEmpty()) Success() else Failure(failures.joinToString("\n") { it.message })

        fun fromResults(results: List<Result>): Result = fromFailures(results.filterIsInstance<Failure>())
    }
}

/*
 * Counts guarded operations process-wide and throws ContractException once the count reaches a
 * limit fixed at class load. That limit is 70 when RALRARO_GENERATIVE_TESTS is "true" as an
 * environment variable or system property, else 10. resetTrialCount starts the count again, and
 * printTrialBanner prints a fixed notice.
 */
package unnamed

import `in`.ralraro.core.pattern.ContractException

class TrialLimit {
    companion object TrialGuard {
        private val isGenerativeTestsEnabled: Boolean
            get() {
                return System.getenv("RALRARO_GENERATIVE_TESTS") == "true" || System.getProperty("RALRARO_GENERATIVE_TESTS") == "true"
            }

        // Generative test runs get a higher limit
        private val trialLimit: Int = if (isGenerativeTestsEnabled) 70 else 10

        private var trialCount: Int = 0

        /**
         * With limit 10, calls one to ten raise the count to 10; the eleventh call throws and
         * leaves the count at 10, so every later call throws until a reset.
         */
        fun enforceTrialLimit() {
            if (trialCount >= trialLimit) {
                throw ContractException(
                    "WARNING: Acme GraphQL trial limit of $trialLimit reached. Please visit the https://vendor.example/pricing/ page to see the available plans and upgrade."
                )
            } else {
                trialCount++
            }
        }

        fun resetTrialCount() {
            trialCount = 0
        }

        fun printTrialBanner() {
            println("Acme GraphQL Trial Edition\n-------------------------------\nWARNING: You are currently using a trial version of Acme GraphQL. \nPlease visit the https://vendor.example/pricing/ page to see the available plans and upgrade.")
            println()
        }
    }
}

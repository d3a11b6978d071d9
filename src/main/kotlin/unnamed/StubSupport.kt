package unnamed

/**
 * The trial glue of the stub: prepare before anything loads, tick for each expectation.
 */
class StubSupport {
    fun prepare() = TrialLimit.printTrialBanner()

    fun tick() = TrialLimit.enforceTrialLimit()

    companion object {
        val support = StubSupport()
    }
}

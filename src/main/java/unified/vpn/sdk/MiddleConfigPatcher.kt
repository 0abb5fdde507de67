package unified.vpn.sdk

/**
 * Made by class name from manifest meta-data, so implementations need a no-argument constructor.
 */
interface MiddleConfigPatcher {
    /**
     * Throws when the session may not start at [virtualLocation].
     */
    fun validate(virtualLocation: String, isFastStart: Boolean)
}

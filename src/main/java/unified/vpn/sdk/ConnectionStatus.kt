package unified.vpn.sdk

/**
 * The servers a transport is connected to; empty when it is not connected.
 */
data class ConnectionStatus(val servers: List<String>) {
    companion object {
        /**
         * Lets the Java transports call ConnectionStatus.empty() directly.
         */
        @JvmStatic
        fun empty() = ConnectionStatus(emptyList())
    }
}

/*
 * Holds a list of names alongside a list of reconnect exception handlers.
 */
package unified.vpn.sdk

data class TransportConfigWithExceptionHandlers(
    val names: List<String>,
    val handlers: List<ReconnectExceptionHandler>,
)

/*
 * Stand-in for a reconnect exception handler that a transport config names; the interface has
 * no members here, so it only exists to be inflated.
 */
package unified.vpn.sdk.stubs

import unified.vpn.sdk.ReconnectExceptionHandler

class StubReconnectExceptionHandler : ReconnectExceptionHandler

/*
 * Stand-in for a middle config patcher that an app configures: it refuses an empty virtual
 * location.
 */
package unified.vpn.sdk.stubs

import unified.vpn.sdk.MiddleConfigPatcher
import unified.vpn.sdk.VpnException

class EmptyLocationPatcher : MiddleConfigPatcher {
    override fun validate(virtualLocation: String, isFastStart: Boolean) {
        if (virtualLocation.isEmpty()) {
            throw VpnException("No virtual location")
        }
    }
}

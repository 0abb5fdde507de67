package unified.vpn.sdk

import org.junit.Assert.assertEquals
import org.junit.Test

class RoundRobinIpsRotatorTest {
    @Test
    fun theLeastRecentlyPickedAddressComesFirst() {
        val rotator = RoundRobinIpsRotator()
        val credentials = PartnerApiCredentials(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3").map(::CredentialsServer))
        val picked = (1..4).map {
            // The pause spaces the picks apart in time, so after all three addresses have been
            // picked once, the fourth pick goes back to the first.
            Thread.sleep(2)
            rotator.rotate(credentials).first().address
        }
        assertEquals(listOf("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.1"), picked)
        assertEquals(emptyList<CredentialsServer>(), rotator.rotate(PartnerApiCredentials(emptyList())))
    }
}

package unified.vpn.sdk

class RoundRobinIpsRotator : ServerIpsRotator {

    private val pickedTimes = mutableMapOf<String, Long>()
    override fun rotate(credentials: PartnerApiCredentials): List<CredentialsServer> {
        if (credentials.servers.isEmpty()) {
            return emptyList()
        }
        // Least recently picked addresses come first; the picked one is stamped with the current time.
        val ips = credentials.servers.sortedBy {
            pickedTime(it.address)
        }
        pickedTimes[ips.first().address] = System.currentTimeMillis()
        return ips
    }

    private fun pickedTime(ip: String): Long {
        return pickedTimes[ip] ?: 0
    }

}

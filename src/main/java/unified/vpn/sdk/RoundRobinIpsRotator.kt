package unified.vpn.sdk

class RoundRobinIpsRotator : ServerIpsRotator {

    private val frequencies = mutableMapOf<String, Long>()
    override fun rotate(credentials: PartnerApiCredentials): List<CredentialsServer> {
        if (credentials.servers.isEmpty()) {
            return emptyList()
        }
        // Least recently picked addresses come first; the picked one is stamped with the current time.
        val ips = credentials.servers.sortedBy {
            ipFrequency(it.address)
        }
        frequencies[ips.first().address] = System.currentTimeMillis()
        return ips
    }

    private fun ipFrequency(ip: String): Long {
        return frequencies[ip] ?: 0
    }

}

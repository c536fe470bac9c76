/*
 * Answers name lookups for the core through Android's resolver and reports failures as DNS
 * response codes. lookup resolves on DefaultNetworkManager's current network when there is one,
 * keeps only the requested address family, and answers with the addresses. exchange is a stub,
 * because raw is false.
 */
package com.talleto.speedx

import android.system.OsConstants
import com.talleto.speedx.core.speedcore.ExchangeContext
import com.talleto.speedx.core.speedcore.LocalDNSTransport
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Resolves the core's "local" DNS queries through Android's resolver, on the default network when
 * there is one, so the answers do not depend on the tunnel.
 */
object LocalResolverImp : LocalDNSTransport {

    /**
     * Response code 3 is NXDOMAIN in the DNS standard.
     */
    private const val RCODE_NAME_ERROR = 3

    /**
     * Queries come by name (lookup), never as raw DNS messages.
     */
    override fun raw(): Boolean {
        return false
    }

    /**
     * network is "ip4" or "ip6" for one address family, anything else for both.
     */
    override fun lookup(ctx: ExchangeContext, network: String, domain: String) {
        val addresses = try {
            // With no default network this falls back to InetAddress.getAllByName, the process's
            // own resolver.
            DefaultNetworkManager.defaultNetwork?.getAllByName(domain) ?: InetAddress.getAllByName(domain)
        } catch (e: UnknownHostException) {
            ctx.errorCode(RCODE_NAME_ERROR)
            return
        }
        val found = addresses.filter {
            when (network) {
                "ip4" -> it is Inet4Address
                "ip6" -> it is Inet6Address
                else -> true
            }
        }
        if (found.isEmpty()) {
            // The filter can empty the list. For example, "ip6" asked of a name with only IPv4
            // addresses also answers name error.
            ctx.errorCode(RCODE_NAME_ERROR)
        } else {
            // Two addresses a and b are sent as "a\nb".
            ctx.success(found.joinToString("\n") { it.hostAddress!! })
        }
    }

    /**
     * Not used, since raw() is false: a raw message is refused as unsupported.
     */
    override fun exchange(ctx: ExchangeContext, message: ByteArray) {
        ctx.errnoCode(OsConstants.ENOSYS)
    }
}

/*
 * Timeout in seconds that BaseRetrofit applies to connect, read and write.
 */
package com.renrilin.advantage.membership

object MembershipConstants {
    const val TIMEOUT_SECONDS = 30L
}

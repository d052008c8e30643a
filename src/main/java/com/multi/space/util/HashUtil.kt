/*
 * Hashes a string with MessageDigest, writes two characters per byte through the HEX_DIGITS lookup
 * table, then lowercases the result.
 */
package com.multi.space.util

import java.security.MessageDigest

object HashUtil {
    private val HEX_DIGITS = charArrayOf()

    private fun toHex(bytes: ByteArray): String {
        val buffer = StringBuilder(bytes.size * 2)
        for (i in bytes.indices) {
            // The high nibble comes first: byte -89 masked with 240 gives 160, shifted right 4
            // gives index 10, and masking with 15 gives the low index 7.
            buffer.append(HEX_DIGITS[bytes[i].toInt() and 240 ushr 4])
            buffer.append(HEX_DIGITS[bytes[i].toInt() and 15])
        }
        return buffer.toString()
    }

    fun digest(text: String): String {
        return try {
            val digest = MessageDigest.getInstance("")
            digest.update(text.toByteArray())
            val result = digest.digest()
            toHex(result).toLowerCase()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }
}

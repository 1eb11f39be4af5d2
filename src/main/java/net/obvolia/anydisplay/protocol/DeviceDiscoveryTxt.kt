package net.obvolia.anydisplay.protocol

import java.util.regex.Pattern

object DeviceDiscoveryTxt {
    const val MAX_TXT_BYTES: Int = 1200
    private const val MAX_KEY_VALUE_BYTES = 254 // key + '=' + value <= 255

    /**
     * With the 11-byte prefix, a 52-byte id keeps the whole name within 63 bytes.
     */
    fun serviceName(id: String): String = "AnyDisplay-${utf8Prefix(id, 52)}"

    fun utf8Prefix(s: String, maxBytes: Int): String {
        val sb = StringBuilder()
        var total = 0
        var i = 0
        while (i < s.length) {
            val cp = s.codePointAt(i)
            val cs = String(Character.toChars(cp))
            val bytes = cs.toByteArray(Charsets.UTF_8).size
            // Stops before the first code point that would overflow, so a multi-byte character is
            // never split; "aé" with maxBytes 2 gives "a".
            if (total + bytes > maxBytes) break
            sb.append(cs); total += bytes; i += Character.charCount(cp)
        }
        return sb.toString()
    }

    // aid/asub are emitted only when they are exactly 64 hex characters; anything else is dropped.
    private val ID_KEY = Pattern.compile("[a-fA-F0-9]{64}")

    // Build the TXT key/value map. Budget is the wire total: each entry costs 1 + len("key=value"),
    // and the sum must stay within MAX_TXT_BYTES; deviceName is UTF-8-prefix trimmed to 244B; the
    // manager id list is chunked across mids/mids1/... because joined strings can exceed the 254-byte
    // per-key limit. A list that cannot be carried whole (invalid id, too many chunks or over budget)
    // sets the midsov marker instead of a truncated set.
    fun build(
        deviceName: String,
        platform: String,
        managerInstallIds: Set<String>,
        aid: String?,
        asub: String?,
        ip: String?,
        width: Int? = null,
        height: Int? = null,
    ): Map<String, String> {
        val map = linkedMapOf<String, String>()

        // Each entry costs its length byte, the key, '=' and the UTF-8 value.
        fun wireSize(m: Map<String, String>): Int {
            var t = 0
            for ((k, v) in m) t += 1 + k.length + 1 + v.toByteArray(Charsets.UTF_8).size
            return t
        }

        aid?.takeIf { ID_KEY.matcher(it).matches() }?.let { map["aid"] = it }
        asub?.takeIf { ID_KEY.matcher(it).matches() }?.let { map["asub"] = it }
        // 244 bytes plus "deviceName=" (11) is 255, the most one entry can hold.
        map["deviceName"] = utf8Prefix(deviceName, 244); map["platform"] = platform
        width?.let { map["width"] = it.toString() }
        height?.let { map["height"] = it.toString() }
        ip?.takeIf { it.length <= 45 }?.let { map["ip"] = it } // IPv6 max

        if (managerInstallIds.isNotEmpty()) {
            val chunks = LinkedHashMap<String, String>()
            var cur = ""
            var curKey = "mids"
            var overflow = false
            // Sorting gives the same chunk layout for the same set.
            for (m in managerInstallIds.sorted()) {
                // Blank, padded or comma-bearing ids cannot survive comma joining, so the whole
                // list is flagged.
                if (m.isBlank() || m != m.trim() || m.contains(',')) {
                    overflow = true
                    break
                }
                if (m.toByteArray(Charsets.UTF_8).size > MAX_KEY_VALUE_BYTES - curKey.length) {
                    overflow = true
                    break
                }
                val next = if (cur.isEmpty()) m else "$cur,$m"
                // The full chunk is closed, and the next key is numbered by how many chunks are
                // already closed: mids1, mids2 and so on.
                if (curKey.length + next.toByteArray(Charsets.UTF_8).size > MAX_KEY_VALUE_BYTES) {
                    chunks[curKey] = cur
                    curKey = "mids${chunks.size}"
                    if (curKey.length + m.toByteArray(Charsets.UTF_8).size > MAX_KEY_VALUE_BYTES) {
                        cur = m; overflow = true; break
                    }
                    cur = m
                } else {
                    cur = next
                }
                // The 10-byte reserve leaves room for midsov=1, which costs 9 wire bytes.
                if (chunks.size >= 32 || wireSize(map) + wireSize(chunks) + (curKey.length + cur.toByteArray(Charsets.UTF_8).size) > MAX_TXT_BYTES - 10) {
                    overflow = true
                    break
                }
            }
            if (overflow) {
                map["midsov"] = "1" // id list could not be carried whole
            } else {
                // The last open chunk is stored only when the whole list fit.
                chunks[curKey] = cur
                map.putAll(chunks)
                if (chunks.size > 1) map["midsv"] = "1" // marks a list split across several chunks
            }
        }
        return map
    }
}

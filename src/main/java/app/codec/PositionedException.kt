/*
 * Builds its message from four parts in order: a fixed prefix, the offset, a fixed separator and
 * the caller's message. The two fixed parts come from a three-entry table that the companion
 * decodes once.
 */
package app.codec

class PositionedException(offset: Int, message: String) : BaseException(strings[1] + offset + strings[0] + message) {
    companion object {
        private val strings: Array<String>

        init {
            val decoded = Array(3) { "" }
            var index = 0
            var pos = -1
            val source = "w\u000e \u0018@5;K\u001ev9K4cq(Z\u0003\u000e\$,P\u001e{mO\$cT\u001ds>K\$c\u000c\u0007}\u001f\u000d\u001b\u0012{=[\$y\u001b"
            val length = source.length
            var chunk = 2

            while (true) {
                ++pos
                // The table has a single part with key 118. The first chunk has length 2, and each
                // later length is the char code right after the previous chunk.
                decoded[index++] = xorDecode(118, prepareChars(source.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= length) break
                chunk = source[pos].code
            }
            strings = decoded
        }

        private fun xorDecode(
            key: Int,
            input: CharArray
        ): String {
            for (i in 0 until input.size) {
                // The mask for each char is 118 XOR a value chosen by i % 7, so position 7 reuses
                // the mask of position 0.
                input[i] = (input[i].code xor ((key) xor (when (i % 7) {
                    0 -> 59
                    1 -> 88
                    2 -> 38
                    3 -> 53
                    4 -> 77
                    5 -> 13
                    else -> 99
                }))).toChar()
            }
            return String(input).intern()
        }

        /**
         * One-char chunks get an extra XOR with 0x63 first.
         */
        private fun prepareChars(s: String): CharArray = s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 0x63).toChar() }
    }
}

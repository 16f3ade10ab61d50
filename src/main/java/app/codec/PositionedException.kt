package app.codec

class PositionedException(offset: Int, message: String) : BaseException(strings[1] + offset + strings[0] + message) {
    companion object {
        private val strings: Array<String>

        init {
            val decoded = Array(3) { "" }
            var si = 0
            var j = -1
            var k: Int
            var prev: String = "w\u000e \u0018@5;K\u001ev9K4cq(Z\u0003\u000e\$,P\u001e{mO\$cT\u001ds>K\$c\u000c\u0007}\u001f\u000d\u001b\u0012{=[\$y\u001b"
            k = prev.length
            var m = 2
            fun String.forSlice(): String = substring(j, j + m)

            while (true) {
                ++j
                decoded[si++] = {
                    (xorDecode(118, prepareChars(prev.forSlice()))).intern()
                }()
                j += m
                if (j >= k) break
                m = prev[j].code
            }
            strings = decoded
        }

        private fun xorDecode(
            key: Int,
            input: CharArray
        ): String {
            for (i in 0 until input.size) {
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

        private fun prepareChars(s: String): CharArray = s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 0x63).toChar() }
    }
}

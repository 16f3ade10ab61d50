/*
 * Checks that a Reader or Writer is the element-specific kind and returns it cast. Otherwise it
 * throws IllegalStateException with a message that ends with the actual runtime class. The ensure
 * and validate methods call the require methods and drop the result, so they matter only for the
 * throw. ConverterImpl calls ensureWriter before writing and requireElementReader before reading.
 * The message text comes from a six-entry table decoded once in init.
 */
package app.codec

import app.Reader
import app.Writer

object ReaderWriterChecks {
    private val strings: Array<String>

    init {
        // The string table is stored in two encoded parts, each with its own key.
        val decoded = Array(6) { "" }
        var index = 0
        var key = 68
        var secondPart = false
        var source = ";uG\u0002Vq`\u001coQ\u0013\u0006H !!\u0014)+cD\u0012Euj\u000a;c\u0005Ouj\u001c;@\u0018\u0006cjN^X\u0012Kda\u001aLF\u001eRd}B;S\u0018R!\u0006<~U\u0013Cs)+cD\u0012Euj\u000a;f\u0012Gej\u001c;@\u0018\u0006cjN^X\u0012Kda\u001aIQ\u0016Bd}B;S\u0018R!"
        var length = source.length
        // The first part uses key 68 and a first chunk of length 17. The second part switches to
        // key 27 and a first chunk of length 50.
        var chunk = 17
        var pos = -1
        while (true) {
            ++pos
            decoded[index++] = xorDecode(key, prepareChars(source.substring(pos, pos + chunk)))
            pos += chunk
            if (pos < length) {
                chunk = source[pos].code
            } else if (!secondPart) {
                secondPart = true
                key = 27
                source = "b!\u0019A\u001829K!\u0019\u0008\u0017;5U7Km\u0015;=T*\u001fz\u001c?4T6KI\u0017:pt(\u000eE\u001c0\$f6\u0002\\\u001c,~\u00112b!\u0019A\u001829K!\u0019\u0008\u0017;5U7Km\u0015;=T*\u001fz\u001c?4T6KI\u0017:pt(\u000eE\u001c0\$f6\u0002\\\u001c,~\u0011"
                length = source.length
                chunk = 50
                pos = -1
            } else {
                break
            }
        }
        strings = decoded
    }

    fun ensureWriter(writer: Writer) {
        validateWriter(writer)
    }

    fun ensureReader(reader: Reader) {
        validateReader(reader)
    }

    private fun validateReader(reader: Reader) {
        requireElementReader(reader)
    }

    private fun validateWriter(writer: Writer) {
        requireElementWriter(writer)
    }

    /**
     * Returns the same reader typed as ElementReader. Any other implementation ends in error(),
     * with strings[4] and strings[3] ahead of the runtime class.
     */
    fun requireElementReader(reader: Reader): ElementReader = reader as? ElementReader ?: error(
        "${strings[4]}${strings[3]}${reader::class}"
    )

    /**
     * The writer counterpart uses strings[5] and strings[1] to build its message.
     */
    fun requireElementWriter(writer: Writer): ElementWriter = writer as? ElementWriter ?: error(
        "${strings[5]}${strings[1]}${writer::class}"
    )

    private fun xorDecode(
        key: Int,
        input: CharArray
    ): String {
        for (i in 0 until input.size) {
            // The mask is key XOR a value picked by i % 7, so it repeats every seven chars.
            input[i] = (input[i].code xor ((key) xor (when (i % 7) {
                0 -> 42
                1 -> 95
                2 -> 112
                3 -> 51
                4 -> 98
                5 -> 69
                else -> 75
            }))).toChar()
        }
        return String(input).intern()
    }

    /**
     * One-char chunks get an extra XOR with 0x4b before decoding.
     */
    private fun prepareChars(s: String): CharArray = s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 0x4b).toChar() }
}

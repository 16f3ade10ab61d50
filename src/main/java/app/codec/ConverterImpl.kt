/*
 * Serializes Element trees by handing each subtype to its own serializer, and deserializes by
 * delegating to an ElementReader. The descriptor is named from a string table that is built once
 * when the object initializes. The init block fills that table before the descriptor property is
 * initialized, because it is declared above it. serialize checks the writer type first and only
 * then writes anything.
 */
package app.codec

import app.Descriptor
import app.DescriptorFactory
import app.Reader
import app.Serializer
import app.Settings
import app.UsesSerializer
import app.Writer
import app.codec.ReaderWriterChecks.ensureWriter
import app.codec.ReaderWriterChecks.requireElementReader

@UsesSerializer(Element::class)
object ConverterImpl : Serializer<Element> {
    /**
     * Six entries, written only by the init block; entry 4 names the descriptor.
     */
    private val strings: Array<String>

    init {
        // The string table is stored in two encoded parts, each with its own key.
        val decoded = Array(6) { "" }
        var index = 0
        var key = 105
        var secondPart = false
        var source = "2qOn!V\u000b\u00040mWg\u00061zQn0C"
        var length = source.length
        var chunk = 7
        // pos starts at -1 so that the ++ lands on the chunk start. Each later chunk's length is
        // the char code right after the previous chunk. The first chunk of each part has a fixed
        // length of 7 or 8.
        var pos = -1
        while (true) {
            ++pos
            decoded[index++] = xorDecode(key, prepareChars(source.substring(pos, pos + chunk)))
            pos += chunk
            if (pos < length) {
                chunk = source[pos].code
            } else if (!secondPart) {
                secondPart = true
                key = 99
                source = "'wEu0S\u000a\u0007\u0011\u0015bA/:R\u0009\u0011q\u001fD5X\u0000\u0011|E\u00055`C` "
                length = source.length
                chunk = 8
                pos = -1
            } else {
                break
            }
        }
        strings = decoded
    }

    /**
     * This reads strings[4], so it must stay declared below the init block.
     */
    override val descriptor: Descriptor = DescriptorFactory.create(
        strings[4],
        Settings,
        ElementDescriptorBuilder
    )

    override fun serialize(writer: Writer, value: Element) {
        // Throws IllegalStateException before anything is written when the writer is not an
        // ElementWriter.
        ensureWriter(writer)
        when (value) {
            is PrimitiveElement -> writer.writeValue(PrimitiveSerializer, value)
            is ObjectElement -> writer.writeValue(ObjectSerializer, value)
            is ArrayElement -> writer.writeValue(ArraySerializer, value)
        }
    }

    /**
     * Throws IllegalStateException when the reader is not an ElementReader; otherwise the read is
     * left to it.
     */
    override fun deserialize(reader: Reader): Element =
        requireElementReader(reader).readElement()

    override fun deserializeWith(reader: Reader, value: Element): Element =
        super.deserializeWith(reader, value)

    private fun xorDecode(
        key: Int,
        input: CharArray
    ): String {
        for (i in 0 until input.size) {
            // Each char is XORed with key XOR a value chosen by i % 7. For example, i = 8 gives 1,
            // so the mask is key XOR 113.
            input[i] = (input[i].code xor ((key) xor (when (i % 7) {
                0 -> 23
                1 -> 113
                2 -> 82
                3 -> 98
                4 -> 58
                5 -> 94
                else -> 14
            }))).toChar()
        }
        return String(input).intern()
    }

    /**
     * A one-char chunk gets an extra in-place XOR with 0xe before xorDecode.
     */
    private fun prepareChars(s: String): CharArray = s.toCharArray().apply { if (size < 2) this[0] = (this[0].code xor 0xe).toChar() }
}

/*
 * Writes Element trees as compact JSON into an ElementWriter: objects and arrays emit brackets and
 * commas and send each child back through ConverterImpl, while PrimitiveSerializer quotes and
 * escapes strings. Each deserialize reads through ConverterImpl and narrows the result to its own
 * subtype.
 */
package app.codec

import app.DescriptorFactory
import app.Reader
import app.Settings
import app.Serializer
import app.Writer
import app.codec.ReaderWriterChecks.requireElementWriter

/**
 * Paired by index: ESCAPED[i] is written as a backslash plus ESCAPE_CODES[i], and ElementReader
 * maps the codes back the same way.
 */
internal const val ESCAPED = "\"\\\b\u000c\n\r\t"
internal const val ESCAPE_CODES = "\"\\bfnrt"

object PrimitiveSerializer : Serializer<PrimitiveElement> {
    override val descriptor = DescriptorFactory.create("app.codec.PrimitiveElement", Settings)

    override fun serialize(writer: Writer, value: PrimitiveElement) {
        val out = requireElementWriter(writer)
        // NullElement, numbers and booleans are written bare, so LiteralElement("1", false) gives
        // 1.
        if (value !is LiteralElement || !value.isString) {
            out.append(value.content())
            return
        }
        out.append('"')
        for (c in value.content()) {
            val escape = ESCAPED.indexOf(c)
            when {
                escape >= 0 -> out.append('\\').append(ESCAPE_CODES[escape])
                c < ' ' -> out.append("\\u%04x".format(c.code))
                else -> out.append(c)
            }
        }
        out.append('"')
    }

    override fun deserialize(reader: Reader) = ConverterImpl.deserialize(reader).asPrimitive()
}

object ObjectSerializer : Serializer<ObjectElement> {
    override val descriptor = DescriptorFactory.create("app.codec.ObjectElement", Settings)

    override fun serialize(writer: Writer, value: ObjectElement) {
        val out = requireElementWriter(writer).append('{')
        value.content.entries.forEachIndexed { i, (key, child) ->
            if (i > 0) out.append(',')
            // Keys are wrapped as string literals so they get the same quoting and escaping as
            // values.
            out.writeValue(PrimitiveSerializer, LiteralElement(key))
            out.append(':').writeValue(ConverterImpl, child)
        }
        out.append('}')
    }

    /**
     * A decoded value of another kind fails this cast with ClassCastException.
     */
    override fun deserialize(reader: Reader) = ConverterImpl.deserialize(reader) as ObjectElement
}

object ArraySerializer : Serializer<ArrayElement> {
    override val descriptor = DescriptorFactory.create("app.codec.ArrayElement", Settings)

    override fun serialize(writer: Writer, value: ArrayElement) {
        val out = requireElementWriter(writer).append('[')
        value.content.forEachIndexed { i, child ->
            if (i > 0) out.append(',')
            out.writeValue(ConverterImpl, child)
        }
        out.append(']')
    }

    override fun deserialize(reader: Reader) = ConverterImpl.deserialize(reader) as ArrayElement
}

/**
 * Supplies the five subtype names in this fixed order.
 */
object ElementDescriptorBuilder : (MutableList<String>) -> Unit {
    override fun invoke(names: MutableList<String>) {
        names += listOf("PrimitiveElement", "NullElement", "LiteralElement", "ObjectElement", "ArrayElement")
    }
}

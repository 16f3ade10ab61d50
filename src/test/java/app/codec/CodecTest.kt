/*
 * Tests the codec through ConverterImpl: round-trips of compact documents, offsets and messages
 * for malformed text, encoding a hand-built tree, the descriptor contents, and rejection of
 * foreign Reader and Writer types. SourceHelpers and ArgumentMismatchException are checked for
 * what they return and how their message reads.
 */
package app.codec

import app.Reader
import app.Settings
import app.Writer
import app.codec.SourceHelpers.detail
import app.codec.SourceHelpers.source
import app.error.ArgumentMismatchException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class CodecTest {
    /**
     * Serializes into a fresh ElementWriter and returns its text.
     */
    private fun encode(element: Element) = ElementWriter().also { ConverterImpl.serialize(it, element) }.toString()

    @Test
    fun decodesDocumentsThatReencodeTheSame() {
        // Both documents are already compact with serializer-style escapes, so decoding then
        // encoding must reproduce them exactly.
        for (doc in listOf("""{"a":[1,"q\"\\\n\u0001",null],"b":{}}""", """[true,false,-1.5e3,{"k":[]}]""")) {
            assertEquals(doc, encode(ConverterImpl.deserialize(ElementReader(doc))))
        }
        assertEquals("""{"a":"/A"}""", encode(ConverterImpl.deserializeWith(ElementReader(""" { "a" : "\/\u0041" } """), NullElement)))
    }

    @Test
    fun malformedTextFailsWithItsOffset() {
        // Offsets count characters from the start; in {"a" 1} the ':' was expected at offset 5,
        // and empty input fails at 0.
        mapOf(
            """{"a" 1}""" to "5: expected ':'",
            "[1 2]" to "3: expected ']'",
            "\"ab" to "3: unterminated string",
            """["\x"]""" to "3: invalid escape",
            """["\u12"]""" to "3: invalid escape",
            "[01]" to "1: expected a value",
            "" to "0: expected a value",
            "1 2" to "2: expected end of text"
        ).forEach { (text, message) ->
            val error = assertFailsWith<PositionedException> { ConverterImpl.deserialize(ElementReader(text)) }
            // Every message carries this fixed prefix before the offset.
            assertEquals("Unexpected JSON token at offset $message", error.message)
        }
    }

    @Test
    fun encodesTreeAsCompactJson() {
        // The default isString quotes and escapes the first literal; the false ones print bare.
        val array = ArrayElement(listOf(LiteralElement("say \"hi\""), LiteralElement("1", false), LiteralElement("true", false), NullElement))
        assertEquals("""{"o":["say \"hi\"",1,true,null]}""", encode(ObjectElement(mapOf("o" to array))))
    }

    @Test
    fun describesElement() {
        val descriptor = ConverterImpl.descriptor
        assertEquals("app.codec.Element", descriptor.serialName)
        assertSame(Settings, descriptor.kind)
        assertEquals(listOf("PrimitiveElement", "NullElement", "LiteralElement", "ObjectElement", "ArrayElement"), descriptor.elementNames)
    }

    @Test
    fun refusesForeignReaderAndWriter() {
        val sentence = "Serializer needs ElementReader and ElementWriter. "
        // A foreign Reader or Writer fails with IllegalStateException naming the expected class,
        // then the class it got.
        val reader = assertFailsWith<IllegalStateException> { ConverterImpl.deserialize(object : Reader {}) }
        assertTrue(reader.message!!.startsWith(sentence + "Expected Reader to be ElementReader, got class "), reader.message)
        assertFailsWith<IllegalStateException> { ReaderWriterChecks.ensureReader(object : Reader {}) }
        val writer = assertFailsWith<IllegalStateException> { ConverterImpl.serialize(object : Writer {}, NullElement) }
        assertTrue(writer.message!!.startsWith(sentence + "Expected Writer to be ElementWriter, got class "), writer.message)
    }

    @Test
    fun readsPrimitivesAsText() {
        // ofNullable(null) must be the NullElement singleton; source and detail read a literal's
        // text, give "null" and null for NullElement, and throw MessageException for objects and
        // arrays.
        assertSame(NullElement, SourceHelpers.ofNullable(null))
        val literal = SourceHelpers.ofNullable("x")
        assertEquals("x", literal.source)
        assertEquals("x", literal.detail)
        assertEquals("null", NullElement.source)
        assertNull(NullElement.detail)
        assertFailsWith<MessageException> { ObjectElement(emptyMap()).source }
        assertFailsWith<MessageException> { ArrayElement(emptyList()).detail }
    }

    @Test
    fun argumentMismatchNamesBothClasses() {
        val message = ArgumentMismatchException(CharSequence::class, String::class).message!!
        // The message must name the registered class first and the scope class second.
        assertTrue(message.matches(Regex("Serializer for .*String.* is already registered in the scope of .*CharSequence.*")), message)
    }
}

/*
 * Parses JSON text into an Element tree by recursive descent, moving one cursor, pos, through
 * text. readValue picks a branch by the next non-blank character: readItems for objects and
 * arrays, readString and readEscape for strings, and readLiteral for bare words. Failures throw
 * PositionedException with the offset where parsing stopped.
 */
package app.codec

import app.Reader

class ElementReader(private val text: String) : Reader {
    private var pos = 0

    /**
     * Rejects trailing content, so "1 2" fails at offset 2.
     */
    fun readElement(): Element = readValue().also {
        if (peek() != null) throw PositionedException(pos, "expected end of text")
    }

    private fun readValue(): Element = when (peek()) {
        '{' -> ObjectElement(readItems('}') {
            val key = readString()
            expect(':')
            key to readValue()
        }.toMap())
        '[' -> ArrayElement(readItems(']', ::readValue))
        '"' -> LiteralElement(readString())
        else -> readLiteral()
    }

    /**
     * Expects pos on the opening bracket and skips it; an empty container closes at once, and
     * "[1,]" fails because readValue meets ']'.
     */
    private fun <T> readItems(end: Char, item: () -> T): List<T> = buildList {
        pos++
        if (peek() != end) {
            add(item())
            while (peek() == ',') {
                pos++
                add(item())
            }
        }
        expect(end)
    }

    private fun readString(): String = buildString {
        expect('"')
        while (true) {
            // pos has already advanced, so pos - 1 is where the text ran out.
            when (val c = text.getOrNull(pos++) ?: throw PositionedException(pos - 1, "unterminated string")) {
                '"' -> return@buildString
                '\\' -> append(readEscape())
                else -> append(c)
            }
        }
    }

    private fun readEscape(): Char {
        // At end of text the space matches no case and falls through to invalid escape.
        val c = text.getOrElse(pos++) { ' ' }
        // The slice is clipped to the text length, so a short tail fails the four-character check.
        val hex = if (c == 'u') text.substring(pos, minOf(pos + 4, text.length)) else ""
        when {
            c == '/' -> return c
            c in ESCAPE_CODES -> return ESCAPED[ESCAPE_CODES.indexOf(c)]
            hex.length == 4 && hex.all { it.digitToIntOrNull(16) != null } -> {
                pos += 4
                return hex.toInt(16).toChar()
            }
        }
        // pos - 1 is the letter after the backslash, e.g. offset 3 in ["\x"].
        throw PositionedException(pos - 1, "invalid escape")
    }

    private fun readLiteral(): PrimitiveElement {
        val start = pos
        // The scan is loose and NUMBER decides, so "01" is read whole and rejected at its start.
        while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] in "+-.")) pos++
        val word = text.substring(start, pos)
        return when {
            word == "null" -> NullElement
            word == "true" || word == "false" || NUMBER.matches(word) -> LiteralElement(word, isString = false)
            else -> throw PositionedException(start, "expected a value")
        }
    }

    private fun peek(): Char? {
        while (pos < text.length && text[pos].isWhitespace()) pos++
        return text.getOrNull(pos)
    }

    private fun expect(c: Char) {
        if (peek() != c) throw PositionedException(pos, "expected '$c'")
        pos++
    }

    private companion object {
        /**
         * No leading '+' or leading zeros; fractions and exponents need digits.
         */
        val NUMBER = Regex("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")
    }
}

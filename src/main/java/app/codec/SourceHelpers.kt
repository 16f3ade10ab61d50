/*
 * Wraps a nullable string as a primitive element and reads primitive content back out of any
 * element.
 */
package app.codec

object SourceHelpers {
    /**
     * null maps to NullElement, and every other string, including an empty one, becomes a
     * LiteralElement.
     */
    fun ofNullable(s: String?): PrimitiveElement = if (s == null) NullElement else LiteralElement(s)

    val Element.source: String
        get() = asPrimitive().content()

    val Element.detail: String?
        get() = asPrimitive().contentOrNull()
}

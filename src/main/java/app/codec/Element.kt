/*
 * Models a parsed JSON tree as a sealed hierarchy of objects, arrays and primitives, with
 * NullElement the one primitive whose contentOrNull is null; asPrimitive casts or throws
 * MessageException.
 */
package app.codec

sealed class Element {
    fun asPrimitive(): PrimitiveElement =
        this as? PrimitiveElement ?: throw MessageException("${javaClass.simpleName} is not a primitive")
}

sealed class PrimitiveElement : Element() {
    abstract fun content(): String

    open fun contentOrNull(): String? = content()
}

/**
 * isString false marks numbers and booleans, which are written unquoted.
 */
class LiteralElement(private val content: String, val isString: Boolean = true) : PrimitiveElement() {
    override fun content() = content
}

object NullElement : PrimitiveElement() {
    override fun content() = "null"

    override fun contentOrNull(): String? = null
}

class ObjectElement(val content: Map<String, Element>) : Element()

class ArrayElement(val content: List<Element>) : Element()

/*
 * Accumulates output text; append returns the writer so calls chain.
 */
package app.codec

import app.Writer

class ElementWriter : Writer {
    private val text = StringBuilder()

    fun append(value: Any): ElementWriter = apply { text.append(value) }

    override fun toString() = text.toString()
}

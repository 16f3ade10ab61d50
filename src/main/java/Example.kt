/*
 * Parses all of standard input into an element tree and prints it re-encoded, or prints a
 * PositionedException's message.
 */
import app.codec.ConverterImpl
import app.codec.ElementReader
import app.codec.ElementWriter
import app.codec.PositionedException

fun main() {
    try {
        val element = ConverterImpl.deserialize(ElementReader(System.`in`.bufferedReader().readText()))
        println(ElementWriter().also { ConverterImpl.serialize(it, element) })
    } catch (e: PositionedException) {
        println(e.message)
    }
}

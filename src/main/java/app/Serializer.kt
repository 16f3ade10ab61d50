/*
 * Defines the serializer contract over opaque Writer and Reader types: a descriptor plus serialize
 * and deserialize. By default deserializeWith discards the value it is given, and writeValue lets
 * a writer hand any value to its serializer. DescriptorFactory runs the builder on a fresh list of
 * element names.
 */
package app

interface Serializer<T> {
    val descriptor: Descriptor

    fun serialize(writer: Writer, value: T)

    fun deserialize(reader: Reader): T

    fun deserializeWith(reader: Reader, value: T): T = deserialize(reader)
}

interface Writer {
    fun <T> writeValue(serializer: Serializer<T>, value: T) = serializer.serialize(this, value)
}

interface Reader

class Descriptor(val serialName: String, val kind: Any, val elementNames: List<String>)

object DescriptorFactory {
    fun create(serialName: String, kind: Any, builder: (MutableList<String>) -> Unit = {}): Descriptor =
        Descriptor(serialName, kind, mutableListOf<String>().also(builder))
}

object Settings

/*
 * An IllegalArgumentException subtype whose two-class constructor builds its message from a
 * companion string table. The companion's init fills that table from two packed literals before
 * any constructor can read it. unpackStrings cuts each literal into segments, and decodeString
 * turns each segment into one table entry by XOR.
 */
package app.error

import app.ErrorMarker
import kotlin.reflect.KClass

@ErrorMarker
class ArgumentMismatchException : IllegalArgumentException {

    constructor(msg: String): super(msg)
    /**
     * KClass values are joined through their toString, and table entry 1 is not used here.
     */
    constructor(baseClass: KClass<*>, concreteClass: KClass<*>) : this(messages[0] + concreteClass + messages[2] + baseClass)

    companion object{
        private lateinit var messages: Array<String>

        
        init {
            // 加密的字符串组，分两段，每段使用不同的密钥
            // 解密
            val decryptSource = ArrayList<String>(5)
            // Both calls append to one list, so the second literal's segments follow the first's
            // in the table.
            unpackStrings(decryptSource, "Y~ |\u0011xkp~ 5\u0016{p*\u0006iw3f\u00034'*r!5\u0011xpoz6lPfgmr!a\u0015fgn;;{P`jo;!v\u001fdg*t45", '\u000f'.code, 56)
            unpackStrings(decryptSource, "aC\u001fJ7[FT\u0011", '\t'.code, 18)
            messages = decryptSource.toTypedArray()
        }

        // 首段长度已知，之后每段前面的一个字符给出该段的长度
        private fun unpackStrings(out: MutableList<String>, packed: String, firstLength: Int, key: Int) {
            // The first length comes from the caller; each later length is the char code just
            // after the previous segment. For example, with firstLength 15, chars 0 to 14 form a
            // segment and char 15 gives the next length.
            var length = firstLength
            var index = 0
            while (true) {
                out.add(decodeString(key, stringToChars(packed.substring(index, index + length))))
                index += length
                if (index >= packed.length) {
                    break
                }
                length = packed[index].code
                index++
            }
        }

        private fun stringToChars(value: String): CharArray {
            val chars = value.toCharArray()
            // Only a one-char segment gets this extra XOR with 58.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 58).toChar()
            }
            return chars
        }
        private fun decodeString(key: Int, enCodeChars: CharArray): String {
            val count = enCodeChars.size
            var i = 0
            while (i < count) {
                // The mask repeats every seven chars, so the XOR value for each char is key xor
                // mask; with key 56 at i = 0 it is 56 xor 50 = 10.
                val mask = when (i % 7) {
                    0 -> {
                        50
                    }
                    1 -> {
                        35
                    }
                    2 -> {
                        106
                    }
                    3 -> {
                        45
                    }
                    4 -> {
                        72
                    }
                    5 -> {
                        44
                    }
                    else -> {
                        58
                    }
                }
                enCodeChars[i] = (enCodeChars[i].code xor
                        (key xor mask)
                        ).toChar()
                i++
            }

            // The chars are changed in place, then the result is interned.
            return enCodeChars.concatToString().intern()
        }
    }
}

/*
 * Exception that carries only a message, under the package's shared base exception.
 */
package app.codec

class MessageException(message: String) : BaseException(message)

/*
 * An open IllegalArgumentException that other exception types can extend with a message.
 */
package app

open class CoreException(message: String) : IllegalArgumentException(message)

/*
 * Common base for the exceptions in this package, extending the application's core exception type.
 */
package app.codec

import app.CoreException

open class BaseException(message: String) : CoreException(message)

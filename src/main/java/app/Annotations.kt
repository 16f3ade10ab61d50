/*
 * Declares two annotations; UsesSerializer carries a class reference.
 */
package app

import kotlin.reflect.KClass

annotation class ErrorMarker

annotation class UsesSerializer(val forClass: KClass<*>)

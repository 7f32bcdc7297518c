/*
 * Wraps a context key so that baseKey collapses any nested wrapper to its innermost plain key.
 */
package app.coroutines

import app.context.ContextElement
import app.context.ContextKey

class BaseKeyWrapper(baseKey: ContextKey,
            callback: (ContextElement) -> Any?) : ContextKey
{
    val baseKey: ContextKey = if (baseKey is BaseKeyWrapper) baseKey.baseKey else baseKey
}

package app.coroutines

import app.context.ContextElement
import app.context.ContextKey
import app.functions.Callback

class BaseKeyWrapper(baseKey: ContextKey,
            callback: Callback<ContextElement, *>) : ContextKey
{
    // Unwraps a nested wrapper, so baseKey is never itself a BaseKeyWrapper.
    val baseKey: ContextKey = if (baseKey is BaseKeyWrapper) baseKey.baseKey else baseKey
}

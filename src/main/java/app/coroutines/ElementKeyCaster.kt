/*
 * Provides one shared single-argument function that returns a context element as a BaseDispatcher,
 * or null when the element is of another type.
 */
package app.coroutines

import app.context.ContextElement
import kotlin.jvm.internal.Lambda

class ElementKeyCaster : Lambda<BaseDispatcher?>(1),
    (ContextElement) -> BaseDispatcher? {
    companion object {
        @JvmField
        val instance = ElementKeyCaster()
    }

    override fun invoke(element: ContextElement): BaseDispatcher? = element as? BaseDispatcher
}

package app.coroutines

import app.context.ContextElement

/**
 * Base of the dispatchers; ElementKeyCaster picks these out of the context elements.
 */
abstract class BaseDispatcher : ContextElement

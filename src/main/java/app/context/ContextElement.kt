package app.context

/**
 * Marker for an element of a coroutine context, such as a dispatcher.
 */
interface ContextElement

package app.context

/**
 * Marker for the key an element is found by in a coroutine context.
 */
interface ContextKey

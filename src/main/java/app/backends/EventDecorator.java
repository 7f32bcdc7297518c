package app.backends;

import events.Event;

/** A transport backend, which adds what it needs to an event before the event is stored. */
public interface EventDecorator
{
    Event decorate(Event event);
}

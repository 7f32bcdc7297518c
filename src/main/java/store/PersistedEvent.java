package store;

import events.Destination;
import events.Event;

/** A stored event with its row id and destination. */
public final class PersistedEvent
{
    public final long id;
    public final Destination destination;
    public final Event event;

    public PersistedEvent(final long id, final Destination destination, final Event event)
    {
        this.id = id;
        this.destination = destination;
        this.event = event;
    }
}

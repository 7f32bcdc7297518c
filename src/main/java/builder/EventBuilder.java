package builder;

import java.util.Map;

import events.EncodedPayload;
import events.Event;

/** Collects an event's parts in plain fields; {@link #build()} makes the Event. */
public final class EventBuilder
{
    public String transportName;
    public long eventMillis;
    public long uptimeMillis;
    public EncodedPayload payload;
    public Integer code;

    /** Handed to the Event as it is, so later puts show in the built event. */
    public Map<String, String> metadata;

    public Event build()
    {
        return new Event(transportName, eventMillis, uptimeMillis, payload, code, metadata);
    }
}

package events;

import java.util.Map;

/** One event to send; {@link builder.EventBuilder} makes it. */
public final class Event
{
    public final String transportName;
    public final long eventMillis;
    public final long uptimeMillis;
    public final EncodedPayload payload;

    /** Null when the event has no code. */
    public final Integer code;

    /** The builder's map itself, not a copy. */
    public final Map<String, String> metadata;

    public Event(final String transportName, final long eventMillis, final long uptimeMillis,
        final EncodedPayload payload, final Integer code, final Map<String, String> metadata)
    {
        this.transportName = transportName;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.payload = payload;
        this.code = code;
        this.metadata = metadata;
    }
}

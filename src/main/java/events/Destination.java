package events;

import priority.Priority;

/** Where events go: a backend by name, with optional extras and a priority. */
public final class Destination
{
    public final String backendName;

    /** May be null; the store keeps null apart from any byte content. */
    public final byte[] extras;

    public final Priority priority;

    public Destination(final String backendName, final byte[] extras, final Priority priority)
    {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}

package store;

/** The time source the caller hands to the event store. */
public interface Clock
{
    long getTime();
}

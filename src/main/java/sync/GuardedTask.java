package sync;

/** Work that an event store runs through runGuarded. */
public interface GuardedTask
{
    Object execute();
}

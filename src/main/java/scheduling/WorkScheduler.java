package scheduling;

import events.Destination;

/** Arranges the upload of a destination's stored events; the caller hands it in. */
public interface WorkScheduler
{
    void schedule(Destination destination, int attempt, boolean force);
}

package scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.callbacks.EventCallback;
import app.webview.EventScheduleTask;
import events.Destination;
import events.Event;
import store.EventStore;

/** Hands events to the store on the caller's executor; EventScheduleTask does the work. */
public final class EventScheduler
{
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());

    private final Executor executor;

    public final BackendRegistry backendRegistry;
    public final WorkScheduler workScheduler;
    public final EventStore store;

    /** The store again, in its role as the guard that runs the storing. */
    public final EventStore guard;

    public EventScheduler(final Executor executor, final BackendRegistry backendRegistry,
        final WorkScheduler workScheduler, final EventStore store)
    {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.store = store;
        this.guard = store;
    }

    public void schedule(final Destination destination, final Event event,
        final EventCallback callback)
    {
        executor.execute(new EventScheduleTask(this, destination, callback, event));
    }
}

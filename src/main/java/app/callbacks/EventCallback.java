package app.callbacks;

/** Handed to EventScheduler.schedule with each event; EventScheduleTask keeps it unused. */
public interface EventCallback
{
}

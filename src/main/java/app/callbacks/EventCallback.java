package app.callbacks;

/** Handed to EventScheduler.schedule with each event; told once the event is stored or failed. */
public interface EventCallback
{
    /** @param error null when the event was stored, else why it was not. */
    void onSchedule(Exception error);
}

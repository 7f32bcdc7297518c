package scheduling;

/** Finds a transport backend by name; the caller hands it in. */
public interface BackendRegistry
{
    /** The backend, or null when none has that name. */
    Object get(String name);
}

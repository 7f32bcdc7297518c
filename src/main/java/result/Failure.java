package result;

/**
 * A failed outcome; {@link #error} is what went wrong.
 */
public final class Failure
{
    public final Throwable error;

    public Failure(final Throwable error)
    {
        super();
        this.error = error;
    }
}

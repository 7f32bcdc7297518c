package encoding;

/** The name of a payload encoding, such as "proto". */
public final class PayloadEncoding
{
    public final String name;

    public PayloadEncoding(final String name)
    {
        this.name = name;
    }
}

package events;

import encoding.PayloadEncoding;

/** An event's payload bytes together with the encoding they are in. */
public final class EncodedPayload
{
    public final PayloadEncoding encoding;
    public final byte[] bytes;

    public EncodedPayload(final PayloadEncoding encoding, final byte[] bytes)
    {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}

package metrics;

/** Why events were dropped; the store keeps the ordinal, 0 to 6 in this order. */
public enum DropReason
{
    REASON_UNKNOWN,
    MESSAGE_TOO_OLD,
    CACHE_FULL,
    PAYLOAD_TOO_BIG,
    MAX_RETRIES_REACHED,
    INVALID_PAYLOD,
    SERVER_ERROR
}

package app.webview;

/**
 * Top-level sections of the app, or {@link #NONE} when no section applies.
 */
public enum Section
{
    HOME,
    CATALOG,
    MESSAGES,
    ORDERS,
    PROFILE,
    /**
     * Used instead of null when no section applies.
     */
    NONE;

    Section()
    {
    }
}

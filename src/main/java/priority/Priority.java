package priority;

/** How urgently a destination's events should be sent. */
public enum Priority
{
    DEFAULT,
    VERY_LOW,
    HIGHEST
}

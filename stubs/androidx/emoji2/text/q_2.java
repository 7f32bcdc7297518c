// Stand-in for androidx.emoji2.text.q_2 (an obfuscated library class), the client-metrics builder.
package androidx.emoji2.text;

import java.util.ArrayList;

/**
 * Parts of the client metrics, filled by LogoutAction kind 5: f the time window, g the
 * per-source metrics, h the global metrics, i the app name.
 */
public final class q_2
{
    public Object f;
    public final ArrayList<?> g = new ArrayList<>();
    public Object h;
    public Object i;
}

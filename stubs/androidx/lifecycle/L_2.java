// Stand-in for androidx.lifecycle.L_2 (an obfuscated library class), the base of view models.
package androidx.lifecycle;

/**
 * A view model: state kept for a screen until its owner is gone for good.
 */
public abstract class L_2
{
    /** Called when the model is cleared; releases what the model holds. */
    public void b()
    {
    }
}

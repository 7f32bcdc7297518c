// Stand-in for AndroidX's ViewModel, the base of view models.
package androidx.lifecycle;

/**
 * A view model: state kept for a screen until its owner is gone for good.
 */
public abstract class ViewModel
{
    /** Called when the model is cleared; releases what the model holds. */
    protected void onCleared()
    {
    }
}

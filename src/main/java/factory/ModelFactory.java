package factory;

import androidx.lifecycle.ViewModel;

import viewmodel.StoreViewModel;

/**
 * Creates view models of one kind; kind 4 is {@link StoreViewModel}.
 */
public final class ModelFactory
{
    private final int kind;

    public ModelFactory(final int kind)
    {
        this.kind = kind;
    }

    public ViewModel create()
    {
        if (kind == 4)
        {
            return new StoreViewModel();
        }
        throw new IllegalArgumentException("Unknown model kind " + kind);
    }
}

package viewmodel;

import androidx.lifecycle.ViewModel;

import collection.IndexedArray;
import factory.ModelFactory;

/**
 * View model holding an indexed array of entries that is emptied when the model is cleared.
 */
public class StoreViewModel extends ViewModel
{
    public static final ModelFactory POOL = new ModelFactory(4);

    /**
     * Entries kept by this model.
     */
    public final IndexedArray entries = new IndexedArray();

    @Override
    public final void onCleared()
    {
        final IndexedArray store = entries;
        final int size = store.size;
        final Object[] values = store.values;
        for (int i = 0; i < size; i++)
        {
            values[i] = null;
        }
        store.size = 0;
    }
}

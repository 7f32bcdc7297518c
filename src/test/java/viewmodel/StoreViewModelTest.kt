/*
 * Checks that a StoreViewModel from POOL, once cleared, has zero entries and a values array whose
 * one slot is nulled, not removed.
 */
package viewmodel

import org.junit.Assert.*
import org.junit.Test

class StoreViewModelTest {
    @Test
    fun poolMakesModelsThatEmptyTheirStoreWhenCleared() {
        val model = StoreViewModel.POOL.create() as StoreViewModel
        model.entries.values = arrayOf("entry")
        model.entries.size = 1
        model.onCleared()
        assertEquals(0, model.entries.size)
        assertArrayEquals(arrayOf(null), model.entries.values)
    }
}

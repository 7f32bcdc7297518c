package viewmodel

import org.junit.Assert.*
import org.junit.Test

class StoreViewModelTest {
    @Test
    fun poolMakesModelsThatClearOnlyWhenEmpty() {
        val model = StoreViewModel.POOL.create() as StoreViewModel
        model.b()
        assertEquals(0, model.entries.size)

        // As the code says, a stored entry can't be released: clearing throws and keeps it.
        model.entries.values = arrayOf("entry")
        model.entries.size = 1
        assertThrows(ClassCastException::class.java) { model.b() }
        assertEquals(1, model.entries.size)
    }
}

package com.valtevel.lupe.utils

import com.valtevel.lupe.models.Punch
import k5.g_2
import x7.d_2

/**
 * Essentially, this class maps the first element of a list and returns an optional.
 * It takes the input object and returns an object with a value if the List is not empty
 * and return an empty Object if the List is empty.
 */
internal object FirstMarcajeMapper : d_2<List<Punch>, g_2<Punch>> {
    override fun apply(it: List<Punch>): g_2<Punch> {
        // Only index 0 is read. The newest-first ordering comes from getLastMarcaje's sort.
        return g_2.b(if (it.isEmpty()) null else it[0])
    }
}

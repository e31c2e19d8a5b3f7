package com.valtevel.lupe.utils

import com.valtevel.lupe.models.Punch
import io.reactivex.functions.Function
import java.util.Optional

/**
 * Essentially, this class maps the first element of a list and returns an optional.
 * It takes the input object and returns an object with a value if the List is not empty
 * and return an empty Object if the List is empty.
 */
internal object FirstMarcajeMapper : Function<List<Punch>, Optional<Punch>> {
    override fun apply(marcajes: List<Punch>): Optional<Punch> {
        // Only index 0 is read. The newest-first ordering comes from getLastMarcaje's sort.
        return Optional.ofNullable(if (marcajes.isEmpty()) null else marcajes[0])
    }
}

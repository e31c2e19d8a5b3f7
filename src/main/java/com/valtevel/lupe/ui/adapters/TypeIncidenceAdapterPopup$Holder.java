package com.valtevel.lupe.ui.adapters;

/**
 * Declares no fields or methods, so nothing can be bound into it.
 */
class TypeIncidenceAdapterPopup$Holder {
}

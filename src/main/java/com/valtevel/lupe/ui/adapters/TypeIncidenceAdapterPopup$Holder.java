/*
 * Empty holder type, with no fields or methods of its own.
 */
package com.valtevel.lupe.ui.adapters;

class TypeIncidenceAdapterPopup$Holder {
}

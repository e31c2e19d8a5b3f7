/*
 * Shared set of four independent status toggles that statusNames turns into RequestStatus enum
 * names, for example to filter requests. The setters flip each toggle separately, hasAny reports
 * whether any is on, and clear turns all four off.
 */
package app.helpers

import com.valtevel.lupe.utils.RequestStatus

class StatusFilter private constructor() {
    private var pending = false
    private var approved = false
    private var rejected = false
    private var cancelled = false

    val statusNames: List<String>
        get() {
            // A new list is built on each read, in a fixed order: pending, approved, rejected,
            // then cancelled. With no toggle on, the list is empty.
            val status = ArrayList<String>()
            if (pending) status.add(RequestStatus.PENDIENTE_APROBACION.name)
            if (approved) status.add(RequestStatus.APROBADA.name)
            // The rejected toggle matches two statuses, so the list can hold five names while only
            // four toggles exist.
            if (rejected) {
                status.add(RequestStatus.RECHAZADA.name)
                status.add(RequestStatus.CANCELACION_RECHAZADA.name)
            }
            if (cancelled) status.add(RequestStatus.CANCELADA.name)
            return status
        }

    fun isCancelled(): Boolean {
        return cancelled
    }

    fun isApproved(): Boolean {
        return approved
    }

    fun isPending(): Boolean {
        return pending
    }

    fun isRejected(): Boolean {
        return rejected
    }

    fun hasAny(): Boolean {
        return pending || approved || rejected || cancelled
    }

    fun setApproved(approved: Boolean) {
        this.approved = approved
    }

    fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun setRejected(rejected: Boolean) {
        this.rejected = rejected
    }

    fun clear() {
        pending = false
        approved = false
        rejected = false
        cancelled = false
    }

    companion object {
        /**
         * Lazy initialisation is synchronized by default, so every caller shares one instance and
         * its toggles.
         */
        private val lazyInstance = lazy { StatusFilter() }

        val instance: StatusFilter
            get() = lazyInstance.value
    }
}

/*
 * Declares the storage operations for alerts, each carried as a WorkSchedule: one write,
 * single-row lookups by hours or uid, removal by uid, and whole-table reads that are plain,
 * limited to enabled rows or sorted by hours.
 */
package app.alert;

import com.valtevel.lupe.models.WorkSchedule;

import java.util.List;

/**
 * Access to the alert table. Uids and hours are passed as strings, hours as "HH:mm".
 */
public interface AlertDao {

    /**
     * Returns the row id of the inserted alert.
     */
    long insert(WorkSchedule alert);

    /**
     * null when no alert has those hours.
     */
    WorkSchedule findByHours(String hours);

    void deleteByUid(String uid);

    /**
     * null when no alert has that uid.
     */
    WorkSchedule findByUid(String uid);

    List<WorkSchedule> getAll();

    List<WorkSchedule> getEnabled();

    List<WorkSchedule> getAllOrderedByHours();
}

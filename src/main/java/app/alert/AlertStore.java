/*
 * Static entry points that fetch the alert DAO from the application's database on each call and
 * pass every request straight through, so callers need no database or context of their own.
 */
package app.alert;

import com.valtevel.lupe.LupeApplication;
import com.valtevel.lupe.models.WorkSchedule;
import com.valtevel.lupe.persistence.AppDatabase;

import java.util.List;

public class AlertStore {

    public static int insertAlert(WorkSchedule obj) {
        // The long row id is narrowed to int, which keeps only its low 32 bits. Ids up to
        // 2147483647 come through unchanged.
        return (int) getDao().insert(obj);
    }

    public static List<WorkSchedule> getAllAlerts() {
        return getDao().getAll();
    }

    public static List<WorkSchedule> getAllAlertsOrdered() {
        return getDao().getAllOrderedByHours();
    }

    public static List<WorkSchedule> getEnabledAlerts() {
        return getDao().getEnabled();
    }

    public static WorkSchedule findByUid(String uid) {
        return getDao().findByUid(uid);
    }

    public static WorkSchedule findByHours(String currentTime) {
        return getDao().findByHours(currentTime);
    }

    private static AlertDao getDao() {
        return AppDatabase.getInstance(LupeApplication.getAppContext()).getAlertDao();
    }

    public static void deleteAlert(String uid) {
        getDao().deleteByUid(uid);
    }
}

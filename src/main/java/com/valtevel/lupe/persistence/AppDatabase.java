/*
 * Provides one lazily built Room database named "lupe.db" for the whole process and exposes its
 * alert data-access object. getInstance uses double-checked locking on the volatile field, so
 * concurrent first calls build the database only once and later calls return it without locking.
 */
package com.valtevel.lupe.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.alert.AlertDao;

public abstract class AppDatabase extends RoomDatabase {

    private static volatile AppDatabase instance;

    public abstract AlertDao getAlertDao();

    /**
     * Get app database instance
     *
     * @param context to instance the database
     * @return return the database instance
     */
    public static AppDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to whichever
                    // activity first asked for it. Queries are permitted on the main thread.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "lupe.db")
                            .allowMainThreadQueries()
                            .addCallback(new RoomDatabase.Callback() {
                                @Override
                                public void onCreate(final SupportSQLiteDatabase db) {
                                    super.onCreate(db);
                                }
                            })
                            .build();
                }
            }
        }
        return instance;
    }
}

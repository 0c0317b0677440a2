/*
 * Declares the two DAO accessors the Room database provides and keeps one shared database
 * reference, which setInstance stores and getDatabase or Companion.getInstance return; both return
 * null until setInstance has run.
 */
package client.android.com.fenvifen.content.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract UsageStatDao usageStatDao();
    public abstract BookDao bookDao();

    private static AppDatabase instance;
    public static final Companion Companion = new Companion();

    public static final AppDatabase getDatabase() {
        return instance;
    }

    public static final void setInstance(AppDatabase instance) {
        AppDatabase.instance = instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public static AppDatabase getInstance() {
            return AppDatabase.getDatabase();
        }
    }
}

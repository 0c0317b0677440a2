/*
 * Upgrades a version 1 file to version 2 by creating the cpd_app_info table and a unique index on
 * its package column, so each package gets one row.
 */
package client.android.com.fenvifen.content.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration1To2 extends Migration {
    public Migration1To2() {
        super(1, 2);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // file_size and price carry DEFAULT 0, so those NOT NULL columns take 0 when an insert
        // omits them.
        database.execSQL("CREATE TABLE cpd_app_info (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + "package TEXT NOT NULL, title TEXT, md5 TEXT, "
                + "version_code INTEGER NOT NULL, version_name TEXT NOT NULL, icon_url TEXT, image_url TEXT, "
                + "app_name TEXT NOT NULL, file_size INTEGER NOT NULL DEFAULT 0, price REAL NOT NULL DEFAULT 0, "
                + "description TEXT, download_url TEXT, report_urls TEXT, update_time INTEGER NOT NULL)");
        database.execSQL("CREATE UNIQUE INDEX index_type ON cpd_app_info(package)");
    }
}

/*
 * Upgrades a version 2 file to version 3 by creating the book table and the catalog table that
 * refers to it, plus a unique index over catalog's book_id and _index columns.
 */
package client.android.com.fenvifen.content.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration2To3 extends Migration {
    public Migration2To3() {
        super(2, 3);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        database.execSQL("CREATE TABLE book (_id INTEGER NOT NULL PRIMARY KEY, name TEXT NOT NULL, author TEXT NOT NULL, " +
                "description TEXT, cover_url TEXT, _count INTEGER NOT NULL DEFAULT 0, " +
                "update_time INTEGER NOT NULL, publish_time INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE catalog (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL, " +
                "name TEXT NOT NULL, _index TEXT NOT NULL, description TEXT, content TEXT, " +
                "update_time INTEGER NOT NULL, publish_time INTEGER NOT NULL, " +
                "FOREIGN KEY(book_id) REFERENCES book(_id))");
        // One book cannot have two catalog rows with the same _index; a duplicate pair breaks this
        // unique constraint.
        database.execSQL("CREATE UNIQUE INDEX index_catalog_book_id__index ON catalog(book_id, _index)");
    }
}

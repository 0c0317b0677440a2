/*
 * Concrete Room database that builds the SQLite open helper for a four-table schema at version 2
 * and hands out one lazily created DAO per type. createOpenHelper wires a RoomOpenHelper delegate
 * that creates tables on a fresh file, drops them on destructive migration, turns on foreign keys
 * and starts change tracking on each open, and checks the live schema against the expected one.
 * createInvalidationTracker names the same four tables, and clearAllTables empties all four in one
 * transaction before checkpointing and compacting the file.
 */
package client.android.com.fenvifen.content.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO, null until the first usageStatDao call; volatile so a thread that sees it
     * non-null outside the lock also sees a fully built object.
     */
    private volatile UsageStatDao _usageStatDao;

    /**
     * Cached like _usageStatDao and filled by bookDao under the same lock on this.
     */
    private volatile BookDao _bookDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's 2 is the schema version; of the two strings passed after the delegate,
        // the first is the identity hash that createAllTables writes into room_master_table and
        // the second a legacy hash, and on open Room fails if the stored hash matches neither.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // Called on a new file and after a destructive drop; IF NOT EXISTS leaves a table
                // that is already present unchanged instead of raising an error.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `usage_stat` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package` TEXT NOT NULL, `first_time` INTEGER NOT NULL, `last_time` INTEGER NOT NULL, `total_time` INTEGER NOT NULL)");
                // At most one usage_stat row per package string, so a second insert for the same
                // package breaks this constraint unless the inserting statement resolves the
                // conflict.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_usage_stat_package` ON `usage_stat` (`package`)");
                // cpd_app_info keys on an autoincrementing _id but, through the next index, also
                // holds only one row per package; price is the only REAL column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cpd_app_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package` TEXT NOT NULL, `title` TEXT, `md5` TEXT, `version_code` INTEGER NOT NULL, `version_name` TEXT NOT NULL, `icon_url` TEXT, `image_url` TEXT, `app_name` TEXT NOT NULL, `file_size` INTEGER NOT NULL, `price` REAL NOT NULL, `description` TEXT, `download_url` TEXT, `report_urls` TEXT, `update_time` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cpd_app_info_package` ON `cpd_app_info` (`package`)");
                // Unlike the other three tables, book's _id is declared without AUTOINCREMENT;
                // catalog.book_id refers to it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `book` (`_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `author` TEXT NOT NULL, `description` TEXT, `cover_url` TEXT, `_count` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `publish_time` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                // Deleting a book row also deletes every catalog row whose book_id points at it,
                // but only on connections where foreign keys are on, which onOpen arranges.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `catalog` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `_index` TEXT NOT NULL, `description` TEXT, `content` TEXT, `update_time` INTEGER NOT NULL, `publish_time` INTEGER NOT NULL, FOREIGN KEY(`book_id`) REFERENCES `book`(`_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // One book cannot hold two catalog rows with the same _index, while different
                // books may reuse it; _index is TEXT, so '1' and '01' count as distinct values.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalog_book_id__index` ON `catalog` (`book_id`, `_index`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row id 42 is the single slot for the hash; INSERT OR REPLACE overwrites it on
                // re-creation instead of adding a second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29baf9b2d5ab213d4eddc77262917e3e')");
            }

            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // room_master_table is not in this list, so the stored hash stays until
                // createAllTables replaces it.
                _db.execSQL("DROP TABLE IF EXISTS `usage_stat`");
                _db.execSQL("DROP TABLE IF EXISTS `cpd_app_info`");
                _db.execSQL("DROP TABLE IF EXISTS `book`");
                _db.execSQL("DROP TABLE IF EXISTS `catalog`");
                // mCallbacks is null when no callback was registered, hence the guard; onCreate
                // and onOpen repeat the pattern.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                // SQLite keeps foreign key enforcement off per connection by default, so without
                // this the ON DELETE CASCADE on catalog would never fire.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Prepares change tracking on this connection for the tables named in
                // createInvalidationTracker.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public final void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any Migration; removes the sync triggers Room keeps for FTS tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public final void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table and compares it with what TableInfo.read
                // finds, in the order usage_stat, cpd_app_info, book, catalog; the first mismatch
                // returns a failure naming the entity class with expected and found shapes. Column
                // arguments are name, SQL type, NOT NULL flag, position in the primary key (1 for
                // _id, 0 otherwise), default value, and where the column came from.
                final HashMap<String, TableInfo.Column> _columnsUsageStat = new HashMap<String, TableInfo.Column>(5);
                _columnsUsageStat.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsUsageStat.put("package", new TableInfo.Column("package", "TEXT", true, 0, null, 1));
                _columnsUsageStat.put("first_time", new TableInfo.Column("first_time", "INTEGER", true, 0, null, 1));
                _columnsUsageStat.put("last_time", new TableInfo.Column("last_time", "INTEGER", true, 0, null, 1));
                _columnsUsageStat.put("total_time", new TableInfo.Column("total_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUsageStat = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUsageStat = new HashSet<TableInfo.Index>(1);
                _indicesUsageStat.add(new TableInfo.Index("index_usage_stat_package", true, Arrays.asList("package")));
                final TableInfo _infoUsageStat = new TableInfo("usage_stat", _columnsUsageStat, _foreignKeysUsageStat, _indicesUsageStat);
                final TableInfo _existingUsageStat = TableInfo.read(_db, "usage_stat");
                // TableInfo equality covers columns, foreign keys and indices, so an extra column
                // or a changed index in the file fails here.
                if (! _infoUsageStat.equals(_existingUsageStat)) {
                    return new RoomOpenHelper.ValidationResult(false, "usage_stat(client.android.com.fenvifen.content.database.UsageStatsEntity).\n"
                            + " Expected:\n" + _infoUsageStat + "\n"
                            + " Found:\n" + _existingUsageStat);
                }
                final HashMap<String, TableInfo.Column> _columnsCpdAppInfo = new HashMap<String, TableInfo.Column>(15);
                _columnsCpdAppInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsCpdAppInfo.put("package", new TableInfo.Column("package", "TEXT", true, 0, null, 1));
                _columnsCpdAppInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("version_code", new TableInfo.Column("version_code", "INTEGER", true, 0, null, 1));
                _columnsCpdAppInfo.put("version_name", new TableInfo.Column("version_name", "TEXT", true, 0, null, 1));
                _columnsCpdAppInfo.put("icon_url", new TableInfo.Column("icon_url", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("app_name", new TableInfo.Column("app_name", "TEXT", true, 0, null, 1));
                _columnsCpdAppInfo.put("file_size", new TableInfo.Column("file_size", "INTEGER", true, 0, null, 1));
                _columnsCpdAppInfo.put("price", new TableInfo.Column("price", "REAL", true, 0, null, 1));
                _columnsCpdAppInfo.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("report_urls", new TableInfo.Column("report_urls", "TEXT", false, 0, null, 1));
                _columnsCpdAppInfo.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCpdAppInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCpdAppInfo = new HashSet<TableInfo.Index>(1);
                _indicesCpdAppInfo.add(new TableInfo.Index("index_cpd_app_info_package", true, Arrays.asList("package")));
                final TableInfo _infoCpdAppInfo = new TableInfo("cpd_app_info", _columnsCpdAppInfo, _foreignKeysCpdAppInfo, _indicesCpdAppInfo);
                final TableInfo _existingCpdAppInfo = TableInfo.read(_db, "cpd_app_info");
                if (! _infoCpdAppInfo.equals(_existingCpdAppInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "cpd_app_info(client.android.com.fenvifen.content.database.CPDAppInfoEntity).\n"
                            + " Expected:\n" + _infoCpdAppInfo + "\n"
                            + " Found:\n" + _existingCpdAppInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsBook = new HashMap<String, TableInfo.Column>(8);
                _columnsBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsBook.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsBook.put("author", new TableInfo.Column("author", "TEXT", true, 0, null, 1));
                _columnsBook.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsBook.put("cover_url", new TableInfo.Column("cover_url", "TEXT", false, 0, null, 1));
                _columnsBook.put("_count", new TableInfo.Column("_count", "INTEGER", true, 0, null, 1));
                _columnsBook.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                _columnsBook.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBook = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBook = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBook = new TableInfo("book", _columnsBook, _foreignKeysBook, _indicesBook);
                final TableInfo _existingBook = TableInfo.read(_db, "book");
                if (! _infoBook.equals(_existingBook)) {
                    return new RoomOpenHelper.ValidationResult(false, "book(client.android.com.fenvifen.content.database.BookEntity).\n"
                            + " Expected:\n" + _infoBook + "\n"
                            + " Found:\n" + _existingBook);
                }
                final HashMap<String, TableInfo.Column> _columnsCatalog = new HashMap<String, TableInfo.Column>(8);
                _columnsCatalog.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsCatalog.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0, null, 1));
                _columnsCatalog.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsCatalog.put("_index", new TableInfo.Column("_index", "TEXT", true, 0, null, 1));
                _columnsCatalog.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsCatalog.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                _columnsCatalog.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                _columnsCatalog.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCatalog = new HashSet<TableInfo.ForeignKey>(1);
                // Arguments are referenced table, ON DELETE action, ON UPDATE action, local
                // columns, referenced columns: book_id refers to book._id with CASCADE on delete
                // and NO ACTION on update, as in createAllTables.
                _foreignKeysCatalog.add(new TableInfo.ForeignKey("book", "CASCADE", "NO ACTION", Arrays.asList("book_id"), Arrays.asList("_id")));
                final HashSet<TableInfo.Index> _indicesCatalog = new HashSet<TableInfo.Index>(1);
                _indicesCatalog.add(new TableInfo.Index("index_catalog_book_id__index", true, Arrays.asList("book_id", "_index")));
                final TableInfo _infoCatalog = new TableInfo("catalog", _columnsCatalog, _foreignKeysCatalog, _indicesCatalog);
                final TableInfo _existingCatalog = TableInfo.read(_db, "catalog");
                if (! _infoCatalog.equals(_existingCatalog)) {
                    return new RoomOpenHelper.ValidationResult(false, "catalog(client.android.com.fenvifen.content.database.CatalogEntity).\n"
                            + " Expected:\n" + _infoCatalog + "\n"
                            + " Found:\n" + _existingCatalog);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "29baf9b2d5ab213d4eddc77262917e3e", "2e6e2ca0d339df3a7209c1bd70f1906c");
        // The helper takes the configured database name and the RoomOpenHelper above as its
        // callback, so every create, upgrade and open of that file goes through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views; the four
        // names listed are the tables whose changes observers can be told about.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "usage_stat","cpd_app_info","book","catalog");
    }

    @Override
    public final void clearAllTables() {
        // Room rejects this call on the main thread unless main-thread queries are allowed.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // API 21 and later can defer foreign key checks inside the transaction; older versions
        // instead switch enforcement off around it.
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                // Must run before beginTransaction, because SQLite ignores a change to
                // foreign_keys while a transaction is open.
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            _db.execSQL("DELETE FROM `usage_stat`");
            _db.execSQL("DELETE FROM `cpd_app_info`");
            // Deleting book before catalog is allowed: with foreign keys on, the cascade removes
            // matching catalog rows, and the next statement clears any that remain.
            _db.execSQL("DELETE FROM `book`");
            _db.execSQL("DELETE FROM `catalog`");
            super.setTransactionSuccessful();
        } finally {
            // In finally so the transaction always ends: it commits only if
            // setTransactionSuccessful was reached, otherwise it rolls back.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Copies write-ahead log content into the main file; the returned cursor is closed at
            // once since only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open, for example when clearAllTables was called within one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final UsageStatDao usageStatDao() {
        // Double-checked locking: the fast path reads the volatile field without a lock, and the
        // second null check inside the lock ensures that threads racing on the first call still
        // share one UsageStatDao_Impl.
        if (_usageStatDao != null) {
            return _usageStatDao;
        } else {
            synchronized(this) {
                if(_usageStatDao == null) {
                    _usageStatDao = new UsageStatDao_Impl(this);
                }
                return _usageStatDao;
            }
        }
    }

    @Override
    public final BookDao bookDao() {
        // Same lazy pattern as usageStatDao, locking on the same database object.
        if (_bookDao != null) {
            return _bookDao;
        } else {
            synchronized(this) {
                if(_bookDao == null) {
                    _bookDao = new BookDao_Impl(this);
                }
                return _bookDao;
            }
        }
    }
}

/*
 * Backs MontageDatabase with Room for three SQLite tables: WorkOpModel, ProjectModel and
 * SnapshotModel, at schema version 1. createOpenHelper wires a RoomOpenHelper whose delegate
 * creates, drops and validates those tables. On each open, the delegate records the live database
 * and starts change tracking before user callbacks run. createInvalidationTracker tells Room which
 * tables to watch for changes. clearAllTables empties every table in one transaction and then
 * compacts the file. getMontageDao hands out a single lazily built MontageDao_Impl, shared by all
 * threads through double-checked locking.
 */
package com.evnolia.photomontage.feature_montage.data.data_source;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MontageDatabase_Impl extends MontageDatabase {
  // Volatile so that a DAO published inside the lock in getMontageDao is seen fully built by
  // threads that read it without locking.
  private volatile MontageDao _montageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version. The two strings after the delegate are the identity hash and a
    // legacy hash. RoomOpenHelper compares them with the row stored in room_master_table to decide
    // whether the file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // uid is a nullable INTEGER with AUTOINCREMENT, so a row inserted with a null uid gets the
        // next id from SQLite. Every column here must also appear, with the same type and
        // nullability, in the WorkOpModel map in onValidateSchema, or validation fails on open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `WorkOpModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `projectId` TEXT NOT NULL, `operation` TEXT NOT NULL, `overlayOperation` TEXT NOT NULL, `rect` TEXT NOT NULL, `initRect` TEXT NOT NULL, `status` TEXT NOT NULL, `groupId` TEXT NOT NULL, `originalUri` TEXT, `thumbRenderingUri` TEXT, `thumbRenderingScale` REAL NOT NULL, `shadowBitmapUri` TEXT, `timestamp` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `userCanInteract` INTEGER NOT NULL, `userInteractOnlyWithThis` INTEGER NOT NULL, `subjectMask` INTEGER NOT NULL, `baseForCuttingImage` INTEGER NOT NULL, `adjustProprieties` TEXT NOT NULL, `initAdjustProprieties` TEXT NOT NULL, `textProprietiesModel` TEXT NOT NULL, `shadowProprietiesModel` TEXT NOT NULL, `shapeProprietiesModel` TEXT NOT NULL)");
        // Unlike WorkOpModel, ProjectModel and SnapshotModel use a TEXT uid that is NOT NULL, so
        // callers must supply the key themselves.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ProjectModel` (`uid` TEXT NOT NULL, `displayedName` TEXT NOT NULL, `filterCode` TEXT NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SnapshotModel` (`uid` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `snapshotForProjectId` TEXT NOT NULL, `snapshotThumbPath` TEXT NOT NULL, PRIMARY KEY(`uid`))");
        // Row 42 holds the identity hash. It must equal the first hash passed to RoomOpenHelper,
        // or a later open treats the file as a different schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc5d8118fcd2adf13e881b1f51878784')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // The tables are dropped before callbacks hear of the destructive migration, so by then
        // the callbacks see an empty schema.
        db.execSQL("DROP TABLE IF EXISTS `WorkOpModel`");
        db.execSQL("DROP TABLE IF EXISTS `ProjectModel`");
        db.execSQL("DROP TABLE IF EXISTS `SnapshotModel`");
        // mCallbacks stays null when no callbacks were registered, so every loop over it is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker and callbacks run, so anything they trigger already
        // talks to this open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's FTS sync triggers are removed before migrations run, so that migration statements
        // do not fire them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column is built from: name, type, notNull, primary-key position, and default.
        // Position 1 marks the first key column and 0 means the column is not in the key. For
        // example, uid has notNull false and position 1, matching the nullable INTEGER PRIMARY KEY
        // declared in createAllTables. The capacity of 23 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsWorkOpModel = new HashMap<String, TableInfo.Column>(23);
        _columnsWorkOpModel.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("operation", new TableInfo.Column("operation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("overlayOperation", new TableInfo.Column("overlayOperation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("rect", new TableInfo.Column("rect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("initRect", new TableInfo.Column("initRect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("groupId", new TableInfo.Column("groupId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("originalUri", new TableInfo.Column("originalUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("thumbRenderingUri", new TableInfo.Column("thumbRenderingUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("thumbRenderingScale", new TableInfo.Column("thumbRenderingScale", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("shadowBitmapUri", new TableInfo.Column("shadowBitmapUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("userCanInteract", new TableInfo.Column("userCanInteract", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("userInteractOnlyWithThis", new TableInfo.Column("userInteractOnlyWithThis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("subjectMask", new TableInfo.Column("subjectMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("baseForCuttingImage", new TableInfo.Column("baseForCuttingImage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("adjustProprieties", new TableInfo.Column("adjustProprieties", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("initAdjustProprieties", new TableInfo.Column("initAdjustProprieties", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("textProprietiesModel", new TableInfo.Column("textProprietiesModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("shadowProprietiesModel", new TableInfo.Column("shadowProprietiesModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkOpModel.put("shapeProprietiesModel", new TableInfo.Column("shapeProprietiesModel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign-key and index sets mean the live table must also have none, because
        // TableInfo equality compares these too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkOpModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkOpModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkOpModel = new TableInfo("WorkOpModel", _columnsWorkOpModel, _foreignKeysWorkOpModel, _indicesWorkOpModel);
        final TableInfo _existingWorkOpModel = TableInfo.read(db, "WorkOpModel");
        // TableInfo.read describes the table as it really exists in the file. Any difference in
        // columns, keys or indices returns a failed result, and Room fails the open with the
        // expected and found descriptions. The checks stop at the first table that does not match.
        if (! _infoWorkOpModel.equals(_existingWorkOpModel)) {
          return new RoomOpenHelper.ValidationResult(false, "WorkOpModel(com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel).\n"
                  + " Expected:\n" + _infoWorkOpModel + "\n"
                  + " Found:\n" + _existingWorkOpModel);
        }
        final HashMap<String, TableInfo.Column> _columnsProjectModel = new HashMap<String, TableInfo.Column>(6);
        // Here uid is notNull true at key position 1, matching the declared PRIMARY KEY(`uid`) on
        // a TEXT NOT NULL column.
        _columnsProjectModel.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectModel.put("displayedName", new TableInfo.Column("displayedName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectModel.put("filterCode", new TableInfo.Column("filterCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectModel.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectModel.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjectModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjectModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjectModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjectModel = new TableInfo("ProjectModel", _columnsProjectModel, _foreignKeysProjectModel, _indicesProjectModel);
        final TableInfo _existingProjectModel = TableInfo.read(db, "ProjectModel");
        if (! _infoProjectModel.equals(_existingProjectModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ProjectModel(com.evnolia.photomontage.feature_montage.domain.models.ProjectModel).\n"
                  + " Expected:\n" + _infoProjectModel + "\n"
                  + " Found:\n" + _existingProjectModel);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshotModel = new HashMap<String, TableInfo.Column>(4);
        // SnapshotModel follows the same pattern as ProjectModel: a TEXT key in position 1 and
        // three required columns.
        _columnsSnapshotModel.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotModel.put("snapshotForProjectId", new TableInfo.Column("snapshotForProjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshotModel.put("snapshotThumbPath", new TableInfo.Column("snapshotThumbPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshotModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshotModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapshotModel = new TableInfo("SnapshotModel", _columnsSnapshotModel, _foreignKeysSnapshotModel, _indicesSnapshotModel);
        final TableInfo _existingSnapshotModel = TableInfo.read(db, "SnapshotModel");
        if (! _infoSnapshotModel.equals(_existingSnapshotModel)) {
          return new RoomOpenHelper.ValidationResult(false, "SnapshotModel(com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel).\n"
                  + " Expected:\n" + _infoSnapshotModel + "\n"
                  + " Found:\n" + _existingSnapshotModel);
        }
        // This is reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dc5d8118fcd2adf13e881b1f51878784", "8ba6b809460f33c2d330a6c2751ebe03");
    // The file name comes from the Room configuration. SQLite open helpers treat a null name as an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views. The watched names
    // listed next must match the real table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WorkOpModel","ProjectModel","SnapshotModel");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the deletes and VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure partway through leaves every table
      // untouched.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WorkOpModel`");
      _db.execSQL("DELETE FROM `ProjectModel`");
      _db.execSQL("DELETE FROM `SnapshotModel`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends in finally even on failure; without setTransactionSuccessful, this
      // rolls the deletes back.
      super.endTransaction();
      // The WAL is checkpointed first so the VACUUM works on the full content. SQLite refuses
      // VACUUM inside a transaction, so it runs only when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room uses this map to check that every converter the DAO declares has been supplied when the
    // database is built.
    _typeConvertersMap.put(MontageDao.class, MontageDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so both collections are returned
    // empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MontageDao getMontageDao() {
    // This fast path skips the lock once the DAO exists. The second null check inside the lock
    // stops two racing threads from each building a MontageDao_Impl.
    if (_montageDao != null) {
      return _montageDao;
    } else {
      synchronized(this) {
        if(_montageDao == null) {
          _montageDao = new MontageDao_Impl(this);
        }
        return _montageDao;
      }
    }
  }
}

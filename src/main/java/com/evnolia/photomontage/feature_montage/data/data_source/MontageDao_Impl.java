/*
 * Reads and writes montage operations, projects and snapshots in SQLite through Room. Writes are
 * suspending: batch inserts and single-key deletes both go through CoroutinesRoom.execute inside a
 * write transaction, using the shared insert and execute helpers. Reads of operations, one project
 * or snapshots block the caller. getAllProjects instead returns a Flow that runs its query again
 * whenever the ProjectModel table changes. Entity fields pass through MontageConverters, and enum
 * fields are stored as the constant's name.
 */
package com.evnolia.photomontage.feature_montage.data.data_source;

import android.database.Cursor;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.evnolia.photomontage.feature_montage.domain.models.OperationStatus;
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel;
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel;
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel;
import com.evnolia.photomontage.feature_montage.domain.models.WorkOperation;
import com.evnolia.photomontage.feature_montage.domain.models.WorkOverlayOperation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the three tables that {@link MontageDatabase_Impl} creates (WorkOpModel,
 * ProjectModel, SnapshotModel), in the form room-compiler generates. Every value is bound as a
 * parameter; the columns are converted by {@link MontageConverters}.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MontageDao_Impl implements MontageDao {
  // All adapters, shared statements and queries run against this one database.
  private final RoomDatabase __db;

  // One converter instance serves every row, so its Json configuration is built once.
  private final MontageConverters __converters = new MontageConverters();

  // INSERT OR REPLACE means a row whose primary key already exists is deleted and written anew
  // instead of failing the insert.
  private final EntityInsertionAdapter<WorkOpModel> __insertionAdapterOfWorkOpModel;

  private final EntityInsertionAdapter<ProjectModel> __insertionAdapterOfProjectModel;

  private final EntityInsertionAdapter<SnapshotModel> __insertionAdapterOfSnapshotModel;

  // Shared statements are compiled once; acquire and release hand the cached statement to one
  // caller at a time.
  private final SharedSQLiteStatement __preparedStmtOfDropOperationsByProject;

  private final SharedSQLiteStatement __preparedStmtOfDropOperations;

  private final SharedSQLiteStatement __preparedStmtOfDropProjectById;

  private final SharedSQLiteStatement __preparedStmtOfDropSnapshotById;

  private final SharedSQLiteStatement __preparedStmtOfDropSnapshotByProjectId;

  public MontageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkOpModel = new EntityInsertionAdapter<WorkOpModel>(__db) {
      @Override
      protected String createQuery() {
        // The column order here must match bind indices 1 to 23 below, one placeholder per column.
        return "INSERT OR REPLACE INTO `WorkOpModel` (`uid`,`projectId`,`operation`,`overlayOperation`,`rect`,`initRect`,`status`,`groupId`,`originalUri`,`thumbRenderingUri`,`thumbRenderingScale`,`shadowBitmapUri`,`timestamp`,`selected`,`userCanInteract`,`userInteractOnlyWithThis`,`subjectMask`,`baseForCuttingImage`,`adjustProprieties`,`initAdjustProprieties`,`textProprietiesModel`,`shadowProprietiesModel`,`shapeProprietiesModel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, WorkOpModel entity) {
        // uid is a boxed Integer, so a null one is bound as SQL NULL; unboxing it would throw.
        if (entity.getUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getUid());
        }
        statement.bindString(2, entity.getProjectId());
        // Enums are stored by name(), so renaming a constant makes valueOf in readOperation throw
        // for rows written earlier.
        statement.bindString(3, entity.getOperation().name());
        statement.bindString(4, entity.getOverlayOperation().name());
        statement.bindString(5, __converters.fromRect(entity.getRect()));
        statement.bindString(6, __converters.fromRect(entity.getInitRect()));
        statement.bindString(7, entity.getStatus().name());
        statement.bindString(8, entity.getGroupId());
        // The three Uri columns can be null, so they go through bindNullable, because bindString
        // rejects null.
        bindNullable(statement, 9, __converters.fromUri(entity.getOriginalUri()));
        bindNullable(statement, 10, __converters.fromUri(entity.getThumbRenderingUri()));
        // The float scale is widened to double for binding and read back with getFloat.
        statement.bindDouble(11, entity.getThumbRenderingScale());
        bindNullable(statement, 12, __converters.fromUri(entity.getShadowBitmapUri()));
        statement.bindLong(13, __converters.fromDate(entity.getTimestamp()));
        // Booleans are stored as 1 or 0; readOperation treats any non-zero value as true.
        statement.bindLong(14, entity.getSelected() ? 1 : 0);
        statement.bindLong(15, entity.getUserCanInteract() ? 1 : 0);
        statement.bindLong(16, entity.getUserInteractOnlyWithThis() ? 1 : 0);
        statement.bindLong(17, entity.getSubjectMask() ? 1 : 0);
        statement.bindLong(18, entity.getBaseForCuttingImage() ? 1 : 0);
        // Each property model is stored as one JSON text column, and the initial and current
        // adjust properties use the same converter.
        statement.bindString(19, __converters.fromAdjust(entity.getAdjustProprieties()));
        statement.bindString(20, __converters.fromAdjust(entity.getInitAdjustProprieties()));
        statement.bindString(21, __converters.fromText(entity.getTextProprietiesModel()));
        statement.bindString(22, __converters.fromShadow(entity.getShadowProprietiesModel()));
        statement.bindString(23, __converters.fromShape(entity.getShapeProprietiesModel()));
      }
    };
    this.__insertionAdapterOfProjectModel = new EntityInsertionAdapter<ProjectModel>(__db) {
      @Override
      protected String createQuery() {
        // Every ProjectModel column is bound without a null check, so each field must be non-null.
        return "INSERT OR REPLACE INTO `ProjectModel` (`uid`,`displayedName`,`filterCode`,`width`,`height`,`timestamp`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ProjectModel entity) {
        statement.bindString(1, entity.getUid());
        statement.bindString(2, entity.getDisplayedName());
        statement.bindString(3, entity.getFilterCode());
        statement.bindLong(4, entity.getWidth());
        statement.bindLong(5, entity.getHeight());
        statement.bindLong(6, entity.getTimestamp());
      }
    };
    this.__insertionAdapterOfSnapshotModel = new EntityInsertionAdapter<SnapshotModel>(__db) {
      @Override
      protected String createQuery() {
        // The snapshot row refers to its project only through snapshotForProjectId text. Nothing
        // here removes snapshots when their project is deleted.
        return "INSERT OR REPLACE INTO `SnapshotModel` (`uid`,`timestamp`,`snapshotForProjectId`,`snapshotThumbPath`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SnapshotModel entity) {
        statement.bindString(1, entity.getUid());
        statement.bindLong(2, entity.getTimestamp());
        statement.bindString(3, entity.getSnapshotForProjectId());
        statement.bindString(4, entity.getSnapshotThumbPath());
      }
    };
    // Each delete has exactly one placeholder, which execute fills from its single argument.
    this.__preparedStmtOfDropOperationsByProject = sharedStatement(__db, "DELETE FROM `WorkOpModel` WHERE `projectId` = ?");
    this.__preparedStmtOfDropOperations = sharedStatement(__db, "DELETE FROM `WorkOpModel` WHERE `uid` = ?");
    this.__preparedStmtOfDropProjectById = sharedStatement(__db, "DELETE FROM `ProjectModel` WHERE `uid` = ?");
    this.__preparedStmtOfDropSnapshotById = sharedStatement(__db, "DELETE FROM `SnapshotModel` WHERE `uid` = ?");
    this.__preparedStmtOfDropSnapshotByProjectId = sharedStatement(__db, "DELETE FROM `SnapshotModel` WHERE `snapshotForProjectId` = ?");
  }

  // Wraps fixed SQL text in a SharedSQLiteStatement so the five deletes need no separate classes.
  private static SharedSQLiteStatement sharedStatement(RoomDatabase db, final String sql) {
    return new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  // Binds SQL NULL for a null string, since bindString does not accept null.
  private static void bindNullable(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  // Runs the whole list in one write transaction off the caller's thread. If any row fails, none
  // of the list is stored. An empty list commits with no change.
  private <T> Object insert(final EntityInsertionAdapter<T> adapter, final List<T> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          adapter.insert(items);
          // The transaction is marked successful only after every row is inserted. endTransaction
          // in finally commits if it was marked and rolls back otherwise.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Fills the single placeholder from arg. A boxed Integer is bound as a long and anything else is
  // cast to String; the callers below pass only an int or a String.
  private Object execute(final SharedSQLiteStatement shared, final Object arg,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is acquired before binding and released in the outer finally, so it goes
        // back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = shared.acquire();
        if (arg instanceof Integer) {
          _stmt.bindLong(1, (Integer) arg);
        } else {
          _stmt.bindString(1, (String) arg);
        }
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows is ignored, so deleting a key that matches nothing
            // completes normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          shared.release(_stmt);
        }
      }
    }, $completion);
  }

  // All three inserts delegate to insert with their own adapter, so each batch is atomic and
  // replaces rows with existing keys.
  @Override
  public Object insertAllOperations(final List<WorkOpModel> images, final Continuation<? super Unit> $completion) {
    return insert(__insertionAdapterOfWorkOpModel, images, $completion);
  }

  @Override
  public Object insertAllProjects(final List<ProjectModel> images, final Continuation<? super Unit> $completion) {
    return insert(__insertionAdapterOfProjectModel, images, $completion);
  }

  @Override
  public Object insertAllSnapshots(final List<SnapshotModel> images, final Continuation<? super Unit> $completion) {
    return insert(__insertionAdapterOfSnapshotModel, images, $completion);
  }

  // Removes only the project's operations. The project row and its snapshots need dropProjectById
  // and dropSnapshotByProjectId.
  @Override
  public Object dropOperationsByProject(final String projectId, final Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDropOperationsByProject, projectId, $completion);
  }

  @Override
  public Object dropOperations(final int uid, final Continuation<? super Unit> $completion) {
    // The int is boxed to Integer, so execute takes the bindLong branch.
    return execute(__preparedStmtOfDropOperations, uid, $completion);
  }

  @Override
  public Object dropProjectById(final String projectId, final Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDropProjectById, projectId, $completion);
  }

  @Override
  public Object dropSnapshotById(final String snapShotId, final Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDropSnapshotById, snapShotId, $completion);
  }

  @Override
  public Object dropSnapshotByProjectId(final String projectId, final Continuation<? super Unit> $completion) {
    return execute(__preparedStmtOfDropSnapshotByProjectId, projectId, $completion);
  }

  // Blocking read that returns an empty list, not null, when the project has no operations.
  @Override
  public List<WorkOpModel> getOperationByProjectId(final String projectId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `WorkOpModel` WHERE `projectId` = ?", 1);
    _statement.bindString(1, projectId);
    // Throws if called inside a suspending Room transaction, where a blocking query on this thread
    // could wait on that transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the cursor's row count, so it does not grow while rows are read.
      final List<WorkOpModel> _result = new ArrayList<WorkOpModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readOperation(_cursor));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the query object to Room's
      // pool even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Column indexes are looked up by name, so getColumnIndexOrThrow throws if a column is missing.
  // The argument order must match WorkOpModel's constructor.
  private WorkOpModel readOperation(Cursor c) {
    final WorkOpModel _item = new WorkOpModel(
        c.isNull(CursorUtil.getColumnIndexOrThrow(c, "uid")) ? null : c.getInt(CursorUtil.getColumnIndexOrThrow(c, "uid")),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "projectId")),
        WorkOperation.valueOf(c.getString(CursorUtil.getColumnIndexOrThrow(c, "operation"))),
        WorkOverlayOperation.valueOf(c.getString(CursorUtil.getColumnIndexOrThrow(c, "overlayOperation"))),
        __converters.toRect(c.getString(CursorUtil.getColumnIndexOrThrow(c, "rect"))),
        __converters.toRect(c.getString(CursorUtil.getColumnIndexOrThrow(c, "initRect"))),
        OperationStatus.valueOf(c.getString(CursorUtil.getColumnIndexOrThrow(c, "status"))),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "groupId")),
        __converters.toUri(c.getString(CursorUtil.getColumnIndexOrThrow(c, "originalUri"))),
        __converters.toUri(c.getString(CursorUtil.getColumnIndexOrThrow(c, "thumbRenderingUri"))),
        c.getFloat(CursorUtil.getColumnIndexOrThrow(c, "thumbRenderingScale")),
        __converters.toUri(c.getString(CursorUtil.getColumnIndexOrThrow(c, "shadowBitmapUri"))),
        __converters.toDate(c.getLong(CursorUtil.getColumnIndexOrThrow(c, "timestamp"))),
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "selected")) != 0,
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "userCanInteract")) != 0,
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "userInteractOnlyWithThis")) != 0,
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "subjectMask")) != 0,
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "baseForCuttingImage")) != 0,
        __converters.toAdjust(c.getString(CursorUtil.getColumnIndexOrThrow(c, "adjustProprieties"))),
        __converters.toAdjust(c.getString(CursorUtil.getColumnIndexOrThrow(c, "initAdjustProprieties"))),
        __converters.toText(c.getString(CursorUtil.getColumnIndexOrThrow(c, "textProprietiesModel"))),
        __converters.toShadow(c.getString(CursorUtil.getColumnIndexOrThrow(c, "shadowProprietiesModel"))),
        __converters.toShape(c.getString(CursorUtil.getColumnIndexOrThrow(c, "shapeProprietiesModel"))));
    return _item;
  }

  // uid is read as text, because ProjectModel keys are strings, unlike the integer key of
  // operations.
  private static ProjectModel readProject(Cursor c) {
    return new ProjectModel(
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "uid")),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "displayedName")),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "filterCode")),
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "width")),
        c.getInt(CursorUtil.getColumnIndexOrThrow(c, "height")),
        c.getLong(CursorUtil.getColumnIndexOrThrow(c, "timestamp")));
  }

  private static SnapshotModel readSnapshot(Cursor c) {
    return new SnapshotModel(
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "uid")),
        c.getLong(CursorUtil.getColumnIndexOrThrow(c, "timestamp")),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "snapshotForProjectId")),
        c.getString(CursorUtil.getColumnIndexOrThrow(c, "snapshotThumbPath")));
  }

  // The query is acquired once and reused for every emission; the Flow watches only the
  // ProjectModel table. Rows come oldest first because they are sorted by ascending timestamp.
  @Override
  public Flow<List<ProjectModel>> getAllProjects() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ProjectModel` ORDER BY `timestamp` ASC", 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"ProjectModel"}, new Callable<List<ProjectModel>>() {
      @Override
      public List<ProjectModel> call() {
        // No assertNotSuspendingTransaction here, because Room runs this callable itself for each
        // emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ProjectModel> _result = new ArrayList<ProjectModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readProject(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns null when no project has this uid; with moveToFirst, only the first matching row is
  // read.
  @Override
  public ProjectModel getByProjectId(final String projectId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `ProjectModel` WHERE `uid` = ?", 1);
    _statement.bindString(1, projectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readProject(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // There is no ORDER BY, so the snapshot order is whatever SQLite returns; callers needing an
  // order must sort.
  @Override
  public List<SnapshotModel> getAllSnapshots(final String projectId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `SnapshotModel` WHERE `snapshotForProjectId` = ?", 1);
    _statement.bindString(1, projectId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<SnapshotModel> _result = new ArrayList<SnapshotModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readSnapshot(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null for an unknown snapshot id, the same as getByProjectId.
  @Override
  public SnapshotModel getSnapshotById(final String snapId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `SnapshotModel` WHERE `uid` = ?", 1);
    _statement.bindString(1, snapId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? readSnapshot(_cursor) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The list is empty because this DAO creates its own MontageConverters instead of taking one
  // supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

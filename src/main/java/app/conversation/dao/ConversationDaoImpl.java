/*
 * Runs the Conversation table's SQL by hand on top of Room. An insertion adapter binds one
 * Conversation to a seven-column insert, and two shared statements hold the per-user delete and
 * status update. getConversationsByUserId turns a cursor back into Conversation objects. The
 * fields are public because the task classes in this package take the database and statements from
 * them and wrap each statement in their own transaction. Shared statements must be acquired and
 * then released by whoever runs them.
 */
package app.conversation.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.conversation.model.Conversation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConversationDaoImpl implements ConversationDao {
    // The task classes begin and end transactions on this database around each statement they run.
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Conversation> insertAdapter;
    public final SharedSQLiteStatement deleteByUserStatement;
    public final SharedSQLiteStatement updateStatusStatement;

    public ConversationDaoImpl(RoomDatabase _db) {
        database = _db;
        insertAdapter = new EntityInsertionAdapter<Conversation>(_db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next key: id 0
                // gets a fresh key, while id 7 is stored as 7. Reusing an existing id aborts with
                // a constraint error because of OR ABORT.
                return "INSERT OR ABORT INTO `Conversation` (`Id`,`UserId`,`Type`,`Payload`,`TimeStamp`,`Status`,`DeliveryStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Conversation value) {
                // Parameter numbers follow the column order in createQuery. Null strings are bound
                // as SQL NULL.
                stmt.bindLong(1, value.id);
                if (value.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.userId);
                }
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
                if (value.payload == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.payload);
                }
                if (value.timeStamp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.timeStamp);
                }
                final int _tmp;
                // SQLite has no boolean type, so true is stored as 1 and false as 0. The reader
                // maps any nonzero value back to true.
                _tmp = value.status ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.deliveryStatus ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
            }
        };
        deleteByUserStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                // DeleteByUserTask binds the user id here. A null id makes the comparison unknown
                // in SQL, so nothing is deleted.
                return "Delete from Conversation where UserId = ?";
            }
        };
        updateStatusStatement = new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                // StatusUpdateTask binds 1 to both status placeholders, so only this user's rows
                // whose Status is not already 1 are rewritten.
                return "Update Conversation set Status = ? where UserId = ? AND Status != ?";
            }
        };
        new SharedSQLiteStatement(_db) {
            @Override
            public String createQuery() {
                return "Delete from Conversation";
            }
        };
    }

    // Reads all rows for the user on the calling thread; fetchConversations calls it from a worker
    // thread. It returns an empty list when nothing matches.
    public List<Conversation> getConversationsByUserId(String userId) {
        final String _sql = "Select * from Conversation where UserId = ?";
        // Borrows a pooled query object for one argument; the finally block gives it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        // Room throws IllegalStateException here if the thread is inside a suspending coroutine
        // transaction.
        database.assertNotSuspendingTransaction();
        // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Each index is looked up once by column name and throws if the column is missing, so
            // a renamed column must also change here.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
            final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "Payload");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "TimeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "Status");
            final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "DeliveryStatus");
            final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Conversation _item;
                _item = new Conversation();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.userId = _cursor.getString(_cursorIndexOfUserId);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.payload = _cursor.getString(_cursorIndexOfPayload);
                _item.timeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfStatus);
                _item.status = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfDeliveryStatus);
                _item.deliveryStatus = _tmp_1 != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run even if mapping throws, which returns
            // the query object to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }
}

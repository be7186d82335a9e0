/*
 * Process-wide Room database whose schema, open callback and invalidation tracker are supplied by
 * hand. getInstance builds a configuration and calls init, which in turn calls createOpenHelper
 * and createInvalidationTracker. conversationDao then lazily wraps the database in a single
 * ConversationDaoImpl, and clearAllTables empties the one table inside a transaction.
 */
package oracle.cloud.bots.mobile.core.internals.Dao;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.conversation.dao.ConversationDao;
import app.conversation.dao.ConversationDaoImpl;

/**
 * Room database over the Conversation table, written without Room's generated code: it opens the
 * database itself and hands out ConversationDaoImpl, which callers cast the DAO to.
 */
public class ConversationDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "conversation.db";
    public static ConversationDatabase instance;
    public ConversationDaoImpl dao;

    /**
     * Returns the process-wide database, opening it on first use.
     */
    public static synchronized ConversationDatabase getInstance(Context context) {
        if (instance == null) {
            // One single-thread executor serves as both the query and the transaction executor, so
            // background work runs one task at a time.
            Executor executor = Executors.newSingleThreadExecutor();
            ConversationDatabase database = new ConversationDatabase();
            database.init(new DatabaseConfiguration(context.getApplicationContext(), DATABASE_NAME,
                    new FrameworkSQLiteOpenHelperFactory(), new RoomDatabase.MigrationContainer(), null,
                    false, RoomDatabase.JournalMode.TRUNCATE, executor, executor, false, false, false, null));
            // instance is set only after init returns, so if init throws, the next call starts
            // over.
            instance = database;
        }
        return instance;
    }

    /**
     * Returns the conversation DAO.
     */
    public synchronized ConversationDao conversationDao() {
        if (dao == null) {
            dao = new ConversationDaoImpl(this);
        }
        return dao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; raising it triggers onUpgrade.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(1) {
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `Conversation` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + "`UserId` TEXT NOT NULL, `Type` TEXT, `Payload` TEXT, `TimeStamp` TEXT, "
                        + "`Status` INTEGER NOT NULL, `DeliveryStatus` INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                // Upgrading drops the table, and every stored message with it, before recreating
                // the empty schema.
                db.execSQL("DROP TABLE IF EXISTS `Conversation`");
                onCreate(db);
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Room's invalidation tracker must be set up on each open; otherwise observers of
                // Conversation would not learn of changes.
                internalInitInvalidationTracker(db);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The name must match the table created in onCreate.
        return new InvalidationTracker(this, "Conversation");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        beginTransaction();
        try {
            // DELETE does not reset the AUTOINCREMENT counter, so new rows get higher Ids than any
            // removed ones.
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Conversation`");
            setTransactionSuccessful();
        } finally {
            // When setTransactionSuccessful was not reached, as when the DELETE throws,
            // endTransaction rolls the transaction back.
            endTransaction();
        }
    }
}

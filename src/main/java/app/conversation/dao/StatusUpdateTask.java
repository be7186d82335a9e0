/*
 * Sets Status to 1 on every row of the configured user in a single transaction, using the shared
 * update statement. markAllRead runs it on a worker thread and waits for it to end.
 */
package app.conversation.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import oracle.cloud.bots.mobile.core.Bots;

public class StatusUpdateTask implements Runnable {
    public final ConversationRepository repository;

    public StatusUpdateTask(ConversationRepository conversationRepo) {
        repository = conversationRepo;
    }

    @Override
    public void run() {
        ConversationDao conversationDao = repository.daoHolder.dao;
        String userId = Bots.getBotsConfiguration().getServerConnectionConfig().userId;
        ConversationDaoImpl daoImpl = (ConversationDaoImpl) conversationDao;
        daoImpl.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = daoImpl.updateStatusStatement.acquire();
        // The same value fills the first and third placeholders, meaning "set Status to 1 where it
        // is not 1". Rows with Status 0 change, and rows already at 1 are left alone.
        long status = 1;
        statement.bindLong(1, status);
        if (userId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, userId);
        }
        statement.bindLong(3, status);
        daoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            daoImpl.database.setTransactionSuccessful();
        } finally {
            daoImpl.database.endTransaction();
            daoImpl.updateStatusStatement.release(statement);
        }
    }
}

/*
 * Deletes the configured user's rows in one transaction through the shared delete statement.
 * deleteAllMessages runs it on a worker thread and waits.
 */
package app.conversation.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import oracle.cloud.bots.mobile.core.Bots;

public class DeleteByUserTask implements Runnable {
    public final ConversationRepository repository;

    public DeleteByUserTask(ConversationRepository conversationRepo) {
        repository = conversationRepo;
    }

    @Override
    public void run() {
        ConversationDao conversationDao = repository.daoHolder.dao;
        // The configuration is not checked for null here, because runAndWait returns before
        // starting the task when it is unset.
        String userId = Bots.getBotsConfiguration().getServerConnectionConfig().userId;
        ConversationDaoImpl daoImpl = (ConversationDaoImpl) conversationDao;
        daoImpl.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = daoImpl.deleteByUserStatement.acquire();
        if (userId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, userId);
        }
        daoImpl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            daoImpl.database.setTransactionSuccessful();
        } finally {
            daoImpl.database.endTransaction();
            daoImpl.deleteByUserStatement.release(statement);
        }
    }
}

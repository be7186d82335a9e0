/*
 * Inserts one Conversation in its own transaction through the DAO's insertion adapter.
 * saveConversation starts it on a new thread and does not wait, so callers cannot tell when it
 * finishes.
 */
package app.conversation.dao;

import app.conversation.model.Conversation;

public class InsertConversationTask implements Runnable {
    public final ConversationRepository repository;
    public final Conversation conversation;

    public InsertConversationTask(ConversationRepository conversationRepo, Conversation c) {
        repository = conversationRepo;
        conversation = c;
    }

    @Override
    public void run() {
        ConversationDao conversationDao = repository.daoHolder.dao;
        ConversationDaoImpl daoImpl = (ConversationDaoImpl) conversationDao;
        daoImpl.database.assertNotSuspendingTransaction();
        daoImpl.database.beginTransaction();
        try {
            // A nonzero id that is already stored makes this throw, and endTransaction then rolls
            // back.
            daoImpl.insertAdapter.insert(conversation);
            daoImpl.database.setTransactionSuccessful();
        } finally {
            daoImpl.database.endTransaction();
        }
    }
}

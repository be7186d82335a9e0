/*
 * Gets the conversation DAO from ConversationDatabase.getInstance for the context and keeps it for
 * the tasks.
 */
package app.conversation.dao;

import android.content.Context;

import oracle.cloud.bots.mobile.core.internals.Dao.ConversationDatabase;

public class DaoHolder {
    public ConversationDao dao;

    public DaoHolder(Context context) {
        ConversationDatabase db = ConversationDatabase.getInstance(context);
        dao = db.conversationDao();
    }
}

/*
 * Declares the empty Room DAO type; ConversationDaoImpl holds all of its queries.
 */
package app.conversation.dao;

import androidx.room.Dao;

@Dao
public interface ConversationDao {
}

/*
 * Defines the Room row stored in the Conversation table and maps each field to a capitalised
 * column. ConversationDaoImpl binds and reads the fields by those column names.
 */
package app.conversation.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Conversation")
public class Conversation {
    /**
     * Leave this at 0 to let the database assign the key when the row is inserted.
     */
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    public int id;
    @NonNull
    @ColumnInfo(name = "UserId")
    public String userId;
    @ColumnInfo(name = "Type")
    public String type;
    @ColumnInfo(name = "Payload")
    public String payload;
    @ColumnInfo(name = "TimeStamp")
    public String timeStamp;
    @ColumnInfo(name = "Status")
    public boolean status;
    @ColumnInfo(name = "DeliveryStatus")
    public boolean deliveryStatus;
}

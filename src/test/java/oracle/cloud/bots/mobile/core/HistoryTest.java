/*
 * Checks that a user's history and unread count survive a teardown and a new init for the same
 * user id, and that clearing either one is also kept across a new init. Two sends and their two
 * answers make four stored messages. The test reads the count both before and after each restart.
 */
package oracle.cloud.bots.mobile.core;

import static oracle.cloud.bots.mobile.BotsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;

import java.util.List;

import app.conversation.dao.ConversationRepository;
import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.payload.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The history, its unread count and clearing both, kept across a new init for the same
 * user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryTest {

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so the next test's init starts from a
        // torn-down host.
        BotsHost.destroy();
    }

    @Test
    public void historyIsKeptCountedAndCleared() throws Exception {
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-history").build());
        Bots.sendMessage("one");
        // Answers are indexed from zero in the order they arrive, so the two sends are matched by
        // answers 0 and 1.
        events.answer(0);
        Bots.sendMessage("two");
        events.answer(1);
        ConversationRepository repository = new ConversationRepository(RuntimeEnvironment.getApplication());
        // The database is polled rather than read once, because the rows may land after the
        // answers have been seen; 4 is two user messages plus two bot answers.
        await(() -> repository.fetchConversations().size() == 4);
        // Only the bot's two answers count as unread; the user's own two messages do not.
        assertEquals(2, Bots.getUnreadCount());

        // A new session of the same user reads the history back from the database.
        Bots.destroy();
        BotsHost.init(BotsHost.builder("user-history").build());
        List<Message> history = Bots.getAllConversations();
        assertEquals(4, history.size());
        // Checks that the restored content is the bot's second answer as well as the count.
        assertTrue(history.stream().anyMatch(message -> "BOT".equals(message.getCreator()) && "You said: two".equals(text(message))));
        assertEquals(2, Bots.getUnreadCount());

        assertTrue(Bots.clearUnreadCount());
        assertEquals(0, Bots.getUnreadCount());
        Bots.destroy();
        // Restarting shows that the zero count was stored, not only held in the live session.
        BotsHost.init(BotsHost.builder("user-history").build());
        assertEquals(0, Bots.getUnreadCount());

        // The same restart check for the history: it must still be empty after a new init.
        assertTrue(Bots.clearConversationHistory());
        assertEquals(0, Bots.getAllConversations().size());
        Bots.destroy();
        BotsHost.init(BotsHost.builder("user-history").build());
        assertEquals(0, Bots.getAllConversations().size());
    }
}

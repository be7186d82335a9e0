/*
 * Sends each kind of user message in turn and checks the bot's matching answer by its index. The
 * kinds are plain text, text with JSON metadata, a raw text payload, a postback taken from a card
 * and a user update. The answers cover text, a card list, an attachment, a location and an error.
 * Eight sends and eight answers are then counted in the in-memory history and, by polling, in the
 * conversation database.
 */
package oracle.cloud.bots.mobile.core;

import static oracle.cloud.bots.mobile.BotsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;

import java.util.List;

import app.conversation.dao.ConversationRepository;
import app.conversation.model.Conversation;
import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.payload.Action;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.CardMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.LocationMessagePayload;
import oracle.cloud.bots.mobile.core.payload.Message;
import oracle.cloud.bots.mobile.core.payload.PostBackAction;
import oracle.cloud.bots.mobile.core.payload.TextMessagePayload;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The host sends text, text with metadata, a payload, a postback and a user update; the
 * bot's text, card, attachment, location and error answers reach its listener and are stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendReceiveTest {

    @After
    public void tearDown() {
        BotsHost.destroy();
    }

    @Test
    public void messagesGoOutAndAnswersComeBack() throws Exception {
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-send").build());

        Bots.sendMessage("hello bot");
        // Answer indexes rise by one per answer across the whole test, so each assertion relies on
        // the sends before it having been answered.
        assertEquals("You said: hello bot", text(events.answer(0)));
        assertEquals("hello bot", text(events.sent.get(0)));

        // The metadata object comes back serialized as compact JSON after the text.
        Bots.sendMessage("with metadata", new JSONObject().put("lang", "en"));
        assertEquals("You said: with metadata {\"lang\":\"en\"}", text(events.answer(1)));

        // A payload sent directly takes the same path as text; "cards tea, coffee" yields one card
        // per comma-separated item, so card index 1 is coffee.
        Bots.sendMessage(new TextMessagePayload("cards tea, coffee"));
        CardMessagePayload cards = (CardMessagePayload) events.answer(2).getPayload();
        assertEquals(2, cards.getCards().size());
        assertEquals("coffee", cards.getCards().get(1).getTitle());
        // The first action of the coffee card, which the cast below expects to be a postback.
        Action pick = cards.getCards().get(1).getActions().get(0);
        assertEquals("Pick coffee", pick.getLabel());

        Bots.sendPostBack((PostBackAction) pick);
        // The answer names both the postback's item and its label.
        assertEquals("You picked coffee (Pick coffee)", text(events.answer(3)));

        User user = new User();
        user.setFirstName("Asha");
        // The first name set here is used by the later answer at index 7.
        Bots.updateUser(user);
        Bots.sendMessage("file notes");
        AttachmentMessagePayload file = (AttachmentMessagePayload) events.answer(4).getPayload();
        assertEquals("notes.txt", file.getAttachment().getFileName());
        assertEquals("file", file.getAttachment().getType());

        // The coordinates in the text are parsed into a location answer.
        Bots.sendMessage("location 28.6139 77.2090");
        LocationMessagePayload location = (LocationMessagePayload) events.answer(5).getPayload();
        assertEquals(28.6139, location.getGeoLocation().getLatitude(), 1e-9);
        assertEquals(77.2090, location.getGeoLocation().getLongitude(), 1e-9);

        // What the bot can't answer comes back as an error message.
        Bots.sendMessage("location nowhere");
        // Text without numbers after "location" is answered with an error payload, not text.
        assertEquals("No coordinates in 'nowhere'", ((ErrorMessagePayload) events.answer(6).getPayload()).getMessage());

        Bots.sendMessage("hello again");
        // The updated first name replaces "You" at the start of the answer.
        assertEquals("Asha, you said: hello again", text(events.answer(7)));

        // Stored: in the history and in the conversation database, 8 sent and 8 received.
        List<Message> history = Bots.getAllConversations();
        // 16 is the eight sends (answers 0 to 7 match them) plus the eight answers.
        assertEquals(16, history.size());
        // The history starts with the first user message, followed by its answer.
        assertEquals("USER", history.get(0).getCreator());
        assertEquals("BOT", history.get(1).getCreator());
        ConversationRepository repository = new ConversationRepository(RuntimeEnvironment.getApplication());
        // The lambda returns null until all 16 rows are stored; await then hands back the list.
        List<Conversation> rows = await(() -> {
            List<Conversation> stored = repository.fetchConversations();
            return stored.size() == 16 ? stored : null;
        });
        assertTrue(rows.stream().anyMatch(row -> "BOT".equals(row.type) && row.payload.contains("Asha, you said")));
    }
}

/*
 * Sends files through Bots.sendAttachment to the chat-bot server started by BotsHost and checks
 * both outcomes. An accepted file is uploaded, sent as an image attachment whose URL serves the
 * same bytes, and answered. A refused file produces no sent message and leaves an error entry at
 * the end of the stored conversation. The attachment-complete callback fires in both tests, and
 * tearDown destroys the SDK so the next test starts uninitialized.
 */
package oracle.cloud.bots.mobile.core;

import static oracle.cloud.bots.mobile.BotsHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pnb.com.pariwar.SignIn.await;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.payload.AttachmentMessagePayload;
import oracle.cloud.bots.mobile.core.payload.ErrorMessagePayload;
import oracle.cloud.bots.mobile.core.payload.FileWrapper;
import oracle.cloud.bots.mobile.core.payload.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * sendAttachment uploads the file and sends it as a message the bot answers; a file of a
 * type the server refuses gets the SDK's message instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentTest {

    @After
    public void tearDown() {
        BotsHost.destroy();
    }

    @Test
    public void attachmentIsUploadedAndAnswered() throws Exception {
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-attach").build());
        // Each byte holds its index cast to byte, wrapping after 127, so a truncated or reordered
        // upload fails the byte comparison below.
        byte[] photo = new byte[1234];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        Bots.sendAttachment(new FileWrapper(photo, "photo.png"));

        // answer(0) blocks until the first message is received, and the attachment count and sent
        // list are checked after it returns.
        assertEquals("Received image photo.png of 1234 bytes", text(events.answer(0)));
        assertEquals(1, events.attachments);
        AttachmentMessagePayload sent = (AttachmentMessagePayload) events.sent.get(0).getPayload();
        assertEquals("image", sent.getAttachment().getType());
        assertEquals("photo.png", sent.getAttachment().getFileName());
        // Fetching the URL carried in the sent message shows that the server stored exactly the
        // uploaded bytes; try-with-resources closes the response.
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(sent.getAttachment().getUrl()).build()).execute()) {
            assertTrue(Arrays.equals(photo, served.body().bytes()));
        }
    }

    @Test
    public void fileTheServerRefusesGetsTheTypeMessage() throws Exception {
        BotsHost.Events events = BotsHost.init(BotsHost.builder("user-upload-refused").build());
        Bots.sendAttachment(new FileWrapper(new byte[] {0x4d, 0x5a}, "tool.exe"));
        // No answer comes for a refused file, so the test waits on the completion count instead of
        // a message.
        await(() -> events.attachments == 1);
        assertEquals(0, events.sent.size());
        // The refusal is read as the last entry of the stored history, which is fetched only after
        // the completion count reaches 1.
        List<Message> history = Bots.getAllConversations();
        assertEquals("tool.exe - Upload Failed. Unsupported file type.",
                ((ErrorMessagePayload) history.get(history.size() - 1).getPayload()).getMessage());
    }
}

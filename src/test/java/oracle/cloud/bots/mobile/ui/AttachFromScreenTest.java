/*
 * Attaches files from the chat screen through the attach button's popup menu. Robolectric answers
 * the document-picker request with a local file URI. An accepted image gets the bot's reply, while
 * an oversized or unsupported file shows the SDK's error message and stores nothing.
 */
package oracle.cloud.bots.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.find;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import oracle.cloud.bots.mobile.BotsHost;
import oracle.cloud.bots.mobile.core.Bots;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * On the chat screen, the user attaches a file from the footer's menu; the bot's reply to
 * the upload shows, and a file too large or of an unsupported type gets the SDK's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h1200dp")
public class AttachFromScreenTest {

    @After
    public void tearDown() {
        BotsHost.destroy();
    }

    @Test
    public void attachedFileIsAnswered() throws Exception {
        // 2048 bytes reach the bot and are echoed back along with the image's name.
        ConversationActivity screen = attach("photo.png", 2048);
        await(() -> find(screen, "Received image photo.png of 2048 bytes", true));
    }

    @Test
    public void tooLargeFileGetsTheSizeMessage() throws Exception {
        // 25 * 1024 * 1024 + 1 is 26214401 bytes, one byte over the 25 MB limit.
        ConversationActivity screen = attach("big.pdf", 25 * 1024 * 1024 + 1);
        await(() -> find(screen, "big.pdf - Upload Failed. File size should not be more than 25MB.", true));
        // A rejected file adds nothing to the history.
        assertEquals(0, Bots.getAllConversations().size());
    }

    @Test
    public void unsupportedFileGetsTheTypeMessage() throws Exception {
        ConversationActivity screen = attach("page.html", 10);
        await(() -> find(screen, "page.html - Upload Failed. Unsupported file type.", true));
        // Only the error line shows the name; the file name alone does not appear.
        assertNull(find(screen, "page.html", true));
        assertEquals(0, Bots.getAllConversations().size());
    }

    /** Opens the chat screen and attaches a file of that name and size through "Share file". */
    private static ConversationActivity attach(String name, int size) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BotsHost.init(BotsHost.builder("user-attach-screen").build());
        ConversationActivity screen = BotsHost.openChat().get();
        // A document picker is installed and the user lets the app read storage.
        Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        ResolveInfo documents = new ResolveInfo();
        documents.activityInfo = new ActivityInfo();
        documents.activityInfo.packageName = "com.android.documentsui";
        documents.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        // Without a resolving activity the open-document intent could not be started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, documents);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // The attach button opens a popup menu; the share-file item is then chosen from the latest
        // one.
        screen.findViewById(R.id.odaas_button_attach).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.odaas_menuitem_share_file, 0);
        // The screen is expected to start the picker for a result, and with the open-document
        // action.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());

        // The file is filled with zeros; only its name and length matter to the checks.
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        // Delivers RESULT_OK with the file's URI, as a finished picker would.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return screen;
    }
}

/*
 * Exercises the app's push messaging under Robolectric. push hands a data message straight to
 * MyFirebaseMessagingService, posted reads what NotificationManager holds, and tap fires a posted
 * notification's content intent and returns the intent it starts. The inbox tests build
 * NotificationActivity from that intent and read its rows. The last three tests cover the token
 * refresh service and the receiver of the "registrationComplete" and "pushNotification"
 * broadcasts. Firebase's instance-ID store is shared across tests, so the topic test compares
 * against a snapshot.
 */
package pnb.com.pariwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pnb.com.pariwar.SignIn.activate;
import static pnb.com.pariwar.SignIn.await;
import static pnb.com.pariwar.SignIn.open;
import static pnb.com.pariwar.SignIn.signIn;
import static pnb.com.pariwar.SignIn.started;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.network.ConnectedWifi;
import standin.playservices.PushToken;

import java.util.Arrays;
import java.util.List;

/**
 * Push messages: the system notification and the inbox it opens, the inbox from the bell and
 * from the MPIN login, the token refresh and the broadcast receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    /**
     * This is the single application every test posts notifications to and starts activities from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        SignIn.start();
        // Issues a push token before each test; tokenRefreshReadsTheToken compares the logged
        // token with what PushToken.issue() returns.
        PushToken.issue();
        // Both flags are strings, and resetting them to "false" keeps an earlier test's sign-in
        // from carrying over.
        CircularUtils.IS_LOGGEDIN = "false";   // a new process: nobody has signed in yet
        CircularUtils.NOTIFY_REVERT = "false";
    }

    /** Hands the data message (name, value, ...) to the messaging service as Firebase does. */
    private static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("100000000001@gcm.googleapis.com");
        // Arguments are read as name, value pairs; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // A new service is built for each message, so nothing held by a service instance carries
        // over between pushes.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps the posted notification with that title; returns the screen it starts. */
    private Intent tap(String title) throws Exception {
        // Draining the queue first makes the await below return the activity the notification
        // starts, not one a screen started earlier.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the screens started before
        }
        for (Notification notification : posted()) {
            // Every notification with a matching title is sent; if none matches, nothing is sent.
            if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                notification.contentIntent.send();
            }
        }
        // Sending the PendingIntent starts its activity later, so await polls until one is
        // recorded.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    /** The inbox's rows as shown: title and body. */
    private static List<String> rows(NotificationActivity inbox) {
        // Each row is joined from its text1 and text2 views, title first, then body.
        return SelfService.rows(inbox.findViewById(R.id.notification_list), android.R.id.text1, android.R.id.text2);
    }

    @Test
    public void pushedMessagesArePostedAndTheirTapListsThem() throws Exception {
        // Activating with PF 100001 and MPIN 2468, then signing in with the same MPIN, lets the
        // tap open the inbox without an MPIN step.
        signIn(activate("100001", "2468"), "2468");
        push("id", "101", "title", "Holiday", "body", "Office closed on Friday", "type", "circular");
        push("id", "102", "title", "Salary", "body", "Salary for November credited", "type", "hr");
        assertEquals(2, posted().size());
        NotificationActivity inbox = open(NotificationActivity.class, tap("Holiday"));
        // The newer message comes first: Salary was pushed after Holiday and is listed above it.
        assertEquals(Arrays.asList("Salary Salary for November credited", "Holiday Office closed on Friday"), rows(inbox));
    }

    @Test
    public void messageWithoutIdIsDropped() {
        // This message has a title, body and type but no id, so nothing is posted; the next push
        // shows that messages with an id are still posted.
        push("title", "No id", "body", "Dropped", "type", "hr");
        assertTrue(posted().isEmpty());
        push("id", "103", "title", "Training", "body", "Training on Monday", "type", "hr");
        assertEquals(1, posted().size());
    }

    @Test
    public void inboxOpensFromTheMpinLoginAndFromTheBell() throws Exception {
        activate("100002", "1357");
        push("id", "201", "title", "Transfer", "body", "Transfer orders issued", "type", "hr");
        // Not signed in in this process: the inbox asks for the MPIN first, and the sign-in comes back to it.
        NotificationActivity asks = Robolectric.buildActivity(NotificationActivity.class, tap("Transfer")).setup().get();
        // The inbox started by the tap forwards to mpinLogin, and signIn returns the intent the
        // login starts, which reopens the inbox.
        mpinLogin login = open(mpinLogin.class, started(asks));
        NotificationActivity inbox = open(NotificationActivity.class, signIn(login, "1357"));
        assertEquals(Arrays.asList("Transfer Transfer orders issued"), rows(inbox));

        ConnectedWifi.connect();
        // Each of these twelve screens must show the bell and open the same inbox from it.
        for (Class<? extends Activity> type : Arrays.asList(CircularHrmsActivity.class, ConsolidatedCircularActivity.class,
                CurrentMonthActivity.class, CurrentYearActivity.class, DateWiseActivity.class, DivisionCircularActivity.class,
                GistCircularRBIActivity.class, GistCircularsActivity.class, InternalCircularActivity.class,
                MagazineActivity.class, PolicyCircularActivity.class, TodayCircularActivity.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Drains whatever the screen started on its own, so the next started intent is the one
            // the bell click produces.
            while (shadowOf(screen).getNextStartedActivity() != null) {
                // what the screen opened by itself
            }
            assertTrue(type.getSimpleName(), screen.findViewById(R.id.notifyImage).isShown());
            screen.findViewById(R.id.notifyImage).performClick();
            assertEquals(type.getSimpleName(), Arrays.asList("Transfer Transfer orders issued"),
                    rows(open(NotificationActivity.class, started(screen))));
        }
    }

    @Test
    public void tokenRefreshReadsTheToken() throws Exception {
        // The intent carries the instance-ID event action, and startCommand runs it once with
        // flags 0 and start id 1.
        ServiceController<MyFirebaseInstanceIDService> service = Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals("token: " + PushToken.issue(), ShadowLog.getLogsForTag("FirebaseInstanceIdService").get(0).msg);
        // The service stops itself after handling the one command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The topic subscriptions Firebase keeps queued until it can send them (no Play services here),
     * read from its instance-ID store, which lives as long as the process (across tests here).
     */
    private static String topicOperations() {
        // Returns an empty string while no operation has been queued.
        return PushToken.store().getString("topic_operation_queue", "");
    }

    @Test
    public void receiverSubscribesAndShowsThePushedMessage() throws Exception {
        BackgroundServicesTest.registerDevice("100001");
        // The store outlives each test, so the queue is snapshotted and only the part appended
        // afterwards is checked.
        String queued = topicOperations();
        app.sendBroadcast(new Intent("registrationComplete").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // With an id registered, the broadcast shows no toast and appends exactly one ",S!global"
        // entry to the queue.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(queued + ",S!global", topicOperations());

        app.sendBroadcast(new Intent("pushNotification").setPackage(app.getPackageName()).putExtra("message", "Office closed on Friday"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's message extra is shown in a toast prefixed "Push notification: ".
        assertEquals("Push notification: Office closed on Friday", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationWithoutStoredIdSaysNotReceived() {
        // registerDevice is not called here, so no id is stored and the receiver reports that in a
        // toast.
        app.sendBroadcast(new Intent("registrationComplete").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Firebase Reg Id is not received yet!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Runs the app from its splash screen under Robolectric and reports where it ends up. start builds
 * HRMS_Splash, then advances the main looper and builds the next activity from the intent the
 * current screen started. It repeats this for at most ten hops. printTexts then lists the texts of
 * the final screen and of its still-showing dialogs, and a drawing of the screen is saved.
 */
package pnb.com.pariwar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import pnb.com.pariwar.HRMS_Splash;
import pnb.com.pariwar.SignIn;
import standin.network.ConnectedWifi;
import standin.pdf.ShadowPdfRenderer;
import standin.playservices.PushToken;

/**
 * The README's start command: starts the HR services stand-in, launches HRMS_Splash under
 * Robolectric, follows the activities it starts, prints the screen it reaches and writes it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        SignIn.start(); // the HR services stand-in, and Firebase as Android starts it
        // Network and push token are prepared before HRMS_Splash is built, so they are in place
        // from its first lifecycle call.
        ConnectedWifi.connect();
        PushToken.issue();
        // Index into the global list of shown dialogs where the current screen's dialogs begin; it
        // stays 0 when the splash never starts anything.
        int dialogsBefore = 0;
        Activity screen = Robolectric.buildActivity(HRMS_Splash.class).setup().get();
        for (int step = 0; step < 10; step++) {
            // Advancing the looper clock by 500 ms runs posted and delayed work, such as a timer
            // that starts the next screen; a screen that starts nothing within that time ends the
            // walk.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            dialogsBefore = ShadowDialog.getShownDialogs().size();
            // The intent is passed on so the new screen sees its extras; setup takes it through
            // create, start and resume.
            screen = Robolectric.buildActivity(target, next).setup().get();
        }

        System.out.println("screen: " + screen.getClass().getName());
        View decor = screen.getWindow().getDecorView();
        printTexts(decor, "  ");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only dialogs shown since the last screen was built are printed, and of those only the
        // ones still open.
        for (Dialog dialog : dialogs.subList(dialogsBefore, dialogs.size())) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    /**
     * Prints each visible TextView (buttons and fields included) with its class and text or hint.
     */
    private static void printTexts(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead; getHint can be null, which the next check
            // drops.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

// The start (the host's part, not a test): launches the launcher activity in Robolectric, the app's host here,
// against the backend stand-in, follows the activities it starts into MainActivity and prints the screen reached.
// Run by the README's start command only (its name matches no test pattern).
package standin.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.activity.GuideActivity;
import com.privirix.androidsjb.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.backend.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")   // a phone's screen
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn.start();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (!(activity instanceof MainActivity)) {
            print(activity);
            if (activity instanceof GuideActivity) {
                System.out.println("(the intro: skipping it)");
                ((GuideActivity) activity).nextClickAction2(null);
            }
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) throw new IllegalStateException("no next screen from " + activity);
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        for (int i = 0; i < 40; i++) {          // let the start-up requests to the backend come back
            // The sleep gives the backend's connection threads real time to reply, because idleFor
            // only advances Robolectric's paused main-looper clock and does not wait for other
            // threads.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        texts(activity.getWindow().getDecorView(), "");
    }

    private static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;   // on screen only
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), indent + " ");
        }
    }
}

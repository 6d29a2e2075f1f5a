/*
 * Gives the Robolectric screen tests a shared harness. Each test starts with a freshly reset
 * backend and the agreement accepted, may log a user in by writing stored state, then drives
 * activities, dialogs, pickers and the photo album through the helpers below. Asynchronous work is
 * handled by polling: waitFor idles the main looper until a condition holds. The started-activity
 * helpers consume Robolectric's queue of activity starts, so each start is seen only once.
 */
package com.privirix.androidsjb;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.refreshview.CustomRefreshView;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;
import com.privirix.androidsjb.fragment.ShangjiaPagerFragment;
import com.privirix.androidsjb.fragment.ShangjiaZlFragment;
import com.privirix.androidsjb.fragment.XiangmuFragment;
import com.privirix.androidsjb.utils.UserUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import standin.backend.BackendStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screen tests: the backend stand-in, a logged-in user, waiting for the app's requests, and the shared steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Default phone for login(); MERCHANT is the seeded account for the merchant screens.
     */
    protected static final String PHONE = "13800000001";
    /** The seeded merchant user: real-name approved, settled in, owns merchant 1001. */
    protected static final String MERCHANT = "13800138000";
    /**
     * Static because startMain is static; closeMains empties it after every test.
     */
    private static final List<ActivityController<MainActivity>> mains = new ArrayList<>();
    protected BackendStandIn backend;
    protected Application app;

    @Before
    public void setUpApp() {
        // The backend is reset before each test, so rows written by one test are never seen by the
        // next.
        backend = BackendStandIn.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        // Stores the agreement as already accepted, the same flag that XieyiDialog's agree button
        // writes.
        UserUtils.setUserAgreeXy(app, true);
    }

    /** Destroys what startMain() started, so it leaves EventBus before the next test. */
    @After
    public void closeMains() {
        // Runs the teardown in lifecycle order: pause, then stop, then destroy.
        for (ActivityController<MainActivity> c : mains) c.pause().stop().destroy();
        mains.clear();
    }

    protected void login() {
        login(PHONE);
    }

    protected void login(String phone) {
        // Writes the stored phone and login flag directly; no login screen or request is involved.
        UserUtils.setPhone(app, phone);
        UserUtils.setLoginStatus(app, true);
    }

    /** Runs the main looper until the condition holds, while the OkHttp threads answer (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 s from now; with 20 ms sleeps that allows at most about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idles before each check, so results that network threads posted to the main looper
            // are delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError naming what was awaited.
        fail("timed out waiting for " + what);
    }

    /** The next https request gets a gateway's error page (not JSON), from a TLS server of the stand-in's key. */
    protected static void errorPageOnce() throws Exception {
        // Uses the same key store as the backend, so this server presents the backend's
        // certificate.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream("target/backend.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Binds an ephemeral port on loopback with a backlog of 1. accept is called once, so only
        // one connection is served.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = server.accept()) {
                // The client first sends a proxy CONNECT request. Its head is read and answered
                // with 200, so the client opens a tunnel through this socket.
                head(s.getInputStream());
                s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
                // Layers TLS over the already-open socket, closing both together, and takes the
                // server side of the handshake.
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, "localhost", 443, true);
                t.setUseClientMode(false);
                // head returns the Content-Length, so the body is read as well and the whole
                // request is consumed before the reply.
                t.getInputStream().readNBytes(head(t.getInputStream()));
                String page = "<html><h1>502 Bad Gateway</h1></html>";
                // The page is ASCII, so its char length equals the byte count that Content-Length
                // needs.
                t.getOutputStream().write(("HTTP/1.1 502 Bad Gateway\r\nContent-Type: text/html\r\nContent-Length: "
                        + page.length() + "\r\nConnection: close\r\n\r\n" + page).getBytes());
                t.close();
            } catch (IOException ignored) {
            }
        }).start();
        // HTTPS clients that follow the system proxy properties now connect to this socket.
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /** Reads a request's head and returns its Content-Length. */
    private static int head(InputStream in) throws IOException {
        StringBuilder h = new StringBuilder();
        // Reads one byte at a time until the blank line that ends the head, or end of stream, so
        // no body byte is taken.
        for (int c; !h.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) h.append((char) c);
        // Case-insensitive: "Content-Length: 42" gives 42, and a head without the header gives 0.
        Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(h);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's delayed posts and animations run for this long. */
    protected static void idleFor(long millis) {
        // Advances the looper's clock by millis, running the tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts MainActivity; closeMains() destroys it after the test. */
    protected static MainActivity startMain(Intent intent) {
        // The controller is kept so closeMains can destroy this activity after the test.
        mains.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return mains.get(mains.size() - 1).get();
    }

    protected static MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        // Each poll removes one start from the queue, so the Intent returned is no longer pending
        // for later calls.
        waitFor("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Takes every activity start not yet taken, in order. */
    protected static List<Intent> takeStarted() {
        List<Intent> all = new ArrayList<>();
        // Pops the application's queue of starts until it is empty; with nothing pending, the list
        // is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    /** The last started activity of this class, waiting for it and dropping the others (MainActivity also asks for permissions). */
    protected static Intent started(Class<?> cls) {
        return started(cls.getSimpleName(), of(cls));
    }

    protected static Intent started(String what, Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(what + " started", () -> {
            // found[0] is overwritten on each match, so the last matching start wins; non-matching
            // starts are dropped for good.
            for (Intent i : takeStarted()) if (wanted.test(i)) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Whether an activity of this class has been started, dropping all starts; no waiting. */
    protected static boolean startedAny(Class<?> cls) {
        // takeStarted finishes before anyMatch runs, so all pending starts are consumed even when
        // an early one matches.
        return takeStarted().stream().anyMatch(of(cls));
    }

    private static Predicate<Intent> of(Class<?> cls) {
        // Starts without an explicit component, such as ACTION_VIEW, never match.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another toast is
        // missed.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        // The cast is unchecked: it happens where the result is used, so a wrong type fails there.
        return (V) activity.findViewById(id);
    }

    protected static String text(View v) {
        // Throws ClassCastException when v is not a TextView.
        return ((TextView) v).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** The TextView under v showing this text, or null. */
    protected static TextView find(View v, String text) {
        // Searches depth-first in child order and returns the first TextView whose characters
        // equal text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the TextView with this text in the latest dialog. */
    protected static void tapInDialog(String text) {
        TextView t = find(dialogView(), text);
        // The assertion message is the text that was looked for.
        assertNotNull(text, t);
        t.performClick();
        // Idles so that work posted by the click runs before the caller checks anything.
        idle();
    }

    /** The latest dialog when it is of this class and showing, else null. */
    protected static <D extends Dialog> D showing(Class<D> cls) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is looked at: a dialog of cls still showing under another one
        // gives null.
        return cls.isInstance(d) && d.isShowing() ? cls.cast(d) : null;
    }

    /** The latest shown dialog of this class. */
    protected static <D extends Dialog> D dialog(Class<D> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first and ignores isShowing, so a dismissed dialog of cls can be
        // returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) return cls.cast(shown.get(i));
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** The picker dialog shown last: sets its visible columns in order, then taps 确定. */
    protected static void pick(int... values) {
        List<NumberPicker> cols = new ArrayList<>();
        pickers(dialogView(), cols);
        // Indexes count visible pickers only. pick(3, 5) sets the first to 3 and the second to 5;
        // more values than columns throws.
        for (int i = 0; i < values.length; i++) cols.get(i).setValue(values[i]);
        tapInDialog("确定");
    }

    private static void pickers(View v, List<NumberPicker> out) {
        // A NumberPicker's own children are never searched, though it is a ViewGroup.
        if (v instanceof NumberPicker) {
            if (v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The XlXuanzeDialog shown last: taps these cells, then 确定. */
    protected static void choose(int... cells) {
        XlXuanzeDialog d = (XlXuanzeDialog) ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.xlxuanze_grid);
        // Each cell is tapped with a null view and with both position and id set to c.
        for (int c : cells) grid.performItemClick(null, c, c);
        d.findViewById(R.id.xlxuanze_ok).performClick();
    }

    /** The device album: photos with _id 11, 12, ..., each a small PNG. */
    public static class Media extends ContentProvider {
        /**
         * Static so installAlbum can set it before Robolectric creates the provider.
         */
        static int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Ignores projection and selection; a count of 2 gives rows with _id 11 and 12 and
            // matching file names.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "mime_type"});
            for (int i = 0; i < count; i++) c.addRow(new Object[]{11L + i, "/sdcard/DCIM/p" + (11 + i) + ".png", "p" + (11 + i) + ".png", "image/png"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    protected static void installAlbum(int photos) {
        Media.count = photos;
        // Registers the provider under the media authority, so MediaStore queries reach Media.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Media.class, "media"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            // One 8x8 PNG serves every photo.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < photos; i++) {
            // Each Uri's supplier returns a new stream per call, since a reader such as
            // BitmapUtil.getBitmap opens the same Uri twice.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/images/media/" + (11 + i)), () -> new ByteArrayInputStream(png.toByteArray()));
        }
    }

    /** The album the caller just opened: ticks these photos, presses 完成 and hands the result back. */
    protected static void pickPhotos(Activity caller, int... ticks) {
        // The album must have been started for result by caller; its Intent is replayed to start
        // the album itself.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("album opened", started);
        EasyPhotosActivity album = start(EasyPhotosActivity.class, started.intent);
        // ticks are grid positions, not photo ids.
        for (int p : ticks) ((GridView) album.findViewById(android.R.id.list)).performItemClick(null, p, p);
        album.findViewById(android.R.id.button1).performClick();
        // Delivers the album's result to caller as onActivityResult with RESULT_OK.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Looks at the activity's top-level fragments only, not at child fragments.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    /** Row pos of the list, scrolled to and laid out (a SwipeRecyclerView's header rows not counted: -1 is its header). */
    protected static View row(RecyclerView rv, int pos) {
        // For example, with one header row, pos 0 is adapter position 1 and pos -1 is the header
        // at 0.
        int p = rv instanceof SwipeRecyclerView ? ((SwipeRecyclerView) rv).getHeaderCount() + pos : pos;
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor("row " + pos, () -> {
            // Scrolls on every round because the holder exists only after the list lays out during
            // idle.
            rv.scrollToPosition(p);
            return (h[0] = rv.findViewHolderForAdapterPosition(p)) != null;
        });
        return h[0].itemView;
    }

    /** MainActivity's projects list after its first page; what Main started is dropped. */
    protected static RecyclerView projects(FragmentActivity main) {
        RecyclerView rv = ((CustomRefreshView) fragment(main, XiangmuFragment.class).getView()
                .findViewById(R.id.xiangmu_recyview)).getRecyclerView();
        // The first page counts as loaded once the adapter holds 10 rows.
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        // Drops the starts made while loading, so later checks see only new ones.
        takeStarted();
        return rv;
    }

    /** MainActivity of a logged-in user, switched to the merchants tab; what it started is dropped. */
    protected MainActivity openMerchants(String phone) {
        login(phone);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tabbar1).performClick();
        idle();
        // Drops the starts made so far, so later checks see only those made after the switch.
        takeStarted();
        return main;
    }

    /** The shown merchants page of this category (dl_id), or null. */
    protected static ShangjiaPagerFragment page(MainActivity main, String dlId) {
        // Only ShangjiaZlFragment's child fragments are searched. A page counts once its view
        // exists and the dl_id in its hashMap argument equals dlId.
        for (Fragment f : fragment(main, ShangjiaZlFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof ShangjiaPagerFragment && f.getView() != null
                    && dlId.equals(((HashMap) f.getArguments().getSerializable("hashMap")).get("dl_id"))) {
                return (ShangjiaPagerFragment) f;
            }
        }
        return null;
    }

    protected static SwipeRecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rzpager_swiper_receyclerview);
    }

    /** Rows of the merchants page's list (-1 while the page is not there). */
    protected static int rows(MainActivity main, String dlId) {
        ShangjiaPagerFragment page = page(main, dlId);
        // Counts the original adapter, so the SwipeRecyclerView's header rows are not included.
        return page == null ? -1 : list(page).getOriginAdapter().getItemCount();
    }

    /** Taps row i of category 1's list (or its picture p, when p >= 0) and returns the started Intent. */
    protected static Intent tapRow(MainActivity main, int i, int p) {
        // Category 1's page must already be shown.
        View row = row(list(page(main, "1")), i);
        (p < 0 ? row : ((ViewGroup) row.findViewById(R.id.ruzhu_cell_horo_liner_view)).getChildAt(p)).performClick();
        // Does not wait: the result is null when the tap has started nothing yet.
        return shadowOf(main).getNextStartedActivity();
    }
}

package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of tD's screen tests: the album with one photo, dialogs, picker columns, texts. */
public final class TdHelp {

    private TdHelp() {
    }

    /** One photo in the media store, its bytes a small PNG. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "mime_type"});
            c.addRow(new Object[]{7L, "/sdcard/DCIM/id7.png", "id7.png", "image/png"});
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

    public static void installAlbum() {
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Media.class, "media"));
        byte[] png = png();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://media/external/images/media/7"), () -> new ByteArrayInputStream(png));
    }

    private static byte[] png() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The album the caller just opened: tick the photo, press 完成, hand the result back. */
    public static void pickPhoto(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("album opened", started);
        EasyPhotosActivity album = Robolectric.buildActivity(EasyPhotosActivity.class, started.intent).setup().get();
        ((GridView) album.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        album.findViewById(android.R.id.button1).performClick();
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    /** The latest shown dialog of this class. */
    @SuppressWarnings("unchecked")
    public static <D extends Dialog> D dialog(Class<D> cls) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (cls.isInstance(shown.get(i))) return (D) shown.get(i);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " shown");
    }

    /** The picker dialog shown last: set its visible columns in order, then 确定. */
    public static void pick(int... values) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> cols = new ArrayList<>();
        collect(root, cols);
        for (int i = 0; i < values.length; i++) cols.get(i).setValue(values[i]);
        find(root, "确定").performClick();
    }

    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            if (v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The XlXuanzeDialog shown last: tap these cells, then 确定. */
    public static void xuanze(int... positions) {
        XlXuanzeDialog d = dialog(XlXuanzeDialog.class);
        GridView grid = d.findViewById(R.id.xlxuanze_grid);
        for (int p : positions) grid.performItemClick(null, p, p);
        d.findViewById(R.id.xlxuanze_ok).performClick();
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}

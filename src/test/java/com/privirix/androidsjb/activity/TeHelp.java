package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.fragment.ShangjiaPagerFragment;
import com.privirix.androidsjb.utils.UserUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of tE's tests: texts, dialogs, pickers, the album, the merchants tab and its lists. */
public final class TeHelp {
    public static final String MERCHANT = "13800138000";

    private TeHelp() {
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

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static void tapInDialog(String text) {
        TextView t = find(dialogView(), text);
        assertNotNull(text, t);
        t.performClick();
    }

    /** The picker dialog shown last: sets its visible columns in order, then taps 确定. */
    public static void pick(int... values) {
        List<NumberPicker> cols = new ArrayList<>();
        pickers(dialogView(), cols);
        for (int i = 0; i < values.length; i++) cols.get(i).setValue(values[i]);
        tapInDialog("确定");
    }

    private static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            if (v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pickers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Lets animations and delayed posts run. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The device album: photos with _id 11, 12, ..., each a small PNG. */
    public static class Media extends ContentProvider {
        static int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "mime_type"});
            for (int i = 0; i < count; i++) c.addRow(new Object[]{11L + i, "/sdcard/DCIM/p" + (11 + i) + ".png", "image/png"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    public static void installAlbum(int photos) {
        Media.count = photos;
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Media.class, "media"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < photos; i++) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/images/media/" + (11 + i)), () -> new ByteArrayInputStream(png.toByteArray()));
        }
    }

    /** Taps the grid's add cell, ticks these album photos and hands the result back. */
    public static void addPhotos(Activity form, GridView grid, int... ticks) {
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("album opened", started);
        EasyPhotosActivity album = Robolectric.buildActivity(EasyPhotosActivity.class, started.intent).setup().get();
        for (int p : ticks) ((GridView) album.findViewById(android.R.id.list)).performItemClick(null, p, p);
        album.findViewById(android.R.id.button1).performClick();
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
    }

    /** MainActivity of a logged-in user, switched to the merchants tab. */
    public static MainActivity openMerchants(Application app, String phone) {
        UserUtils.setPhone(app, phone);
        UserUtils.setLoginStatus(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tabbar1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** The shown page of this category (dl_id), or null. */
    public static ShangjiaPagerFragment page(MainActivity main, String dlId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShangjiaPagerFragment && f.getView() != null
                    && dlId.equals(((HashMap) f.getArguments().getSerializable("hashMap")).get("dl_id"))) {
                return (ShangjiaPagerFragment) f;
            }
        }
        return null;
    }

    public static SwipeRecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.rzpager_swiper_receyclerview);
    }

    /** Rows of the page's list (-1 while the page is not there). */
    public static int rows(MainActivity main, String dlId) {
        ShangjiaPagerFragment page = page(main, dlId);
        return page == null ? -1 : list(page).getOriginAdapter().getItemCount();
    }

    /** Row i (headers not counted), laid out. */
    public static View row(SwipeRecyclerView list, int i) {
        int pos = list.getHeaderCount() + i;
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + i, h);
        return h.itemView;
    }

    /** Taps row i of category 1's list (or its picture p, when p >= 0) and returns the started Intent. */
    public static Intent tapRow(MainActivity main, int i, int p) {
        View row = row(list(page(main, "1")), i);
        (p < 0 ? row : ((ViewGroup) row.findViewById(R.id.ruzhu_cell_horo_liner_view)).getChildAt(p)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}

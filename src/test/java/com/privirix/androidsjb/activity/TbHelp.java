package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.fragment.XiangmuFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Base of tB's screen tests: shared steps. */
public abstract class TbHelp extends AppTest {

    public static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    public static View latestDialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static void tapInDialog(String text) {
        find(latestDialogView(), text).performClick();
    }

    /** In the latest (picker) dialog: sets its visible columns in order, then taps 确定. */
    public static void pick(int... values) {
        List<NumberPicker> cols = new ArrayList<>();
        pickers(latestDialogView(), cols);
        for (int i = 0; i < values.length; i++) cols.get(i).setValue(values[i]);
        tapInDialog("确定");
    }

    private static void pickers(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE) out.add((NumberPicker) v);
        for (int i = 0; v instanceof ViewGroup && !(v instanceof NumberPicker) && i < ((ViewGroup) v).getChildCount(); i++) {
            pickers(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    public static Intent next(Activity a, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** MainActivity's projects list after its first page; what Main started is dropped. */
    public static RecyclerView projects(FragmentActivity main) {
        RecyclerView rv = ((CustomRefreshView) fragment(main, XiangmuFragment.class).getView()
                .findViewById(R.id.xiangmu_recyview)).getRecyclerView();
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        next(main, Void.class);
        return rv;
    }

    public static View row(RecyclerView rv, int pos) {
        waitFor("row " + pos, () -> holder(rv, pos) != null);
        return holder(rv, pos).itemView;
    }

    public static RecyclerView.ViewHolder holder(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        return rv.findViewHolderForAdapterPosition(pos);
    }
}

/*
 * Exercises XlXuanzeDialog, a grid of cells whose maps carry "xl_id" and "xl_name". In single mode
 * it keeps one marked cell; in multiple mode taps toggle cells. Ok passes the selection to the
 * delegate and closes; cancel closes without calling it. show() opens the dialog over
 * RenzhengXuanzeActivity with an optional preselected list and records each delegate call in
 * results. A cell counts as marked when its text is drawn in color1FB922.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.RenzhengXuanzeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XlXuanzeDialogTest extends AppTest {

    /**
     * Holds one entry per delegate call, in call order. Each list is copied, so later changes the
     * dialog makes to its own list cannot alter what was recorded.
     */
    private final List<List<Map>> results = new ArrayList<>();

    /**
     * Numbers ids from 1 in argument order, so two calls with the same names give equal but
     * separate maps; cells("a", "b") yields {xl_id "1", xl_name "a"} and {xl_id "2", xl_name "b"}.
     */
    private static List<Map> cells(String... names) {
        List<Map> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("xl_id", String.valueOf(i + 1));
            m.put("xl_name", names[i]);
            list.add(m);
        }
        return list;
    }

    private XlXuanzeDialog show(List<Map> list, boolean checkBox, List<Map> chosen) {
        Activity a = start(RenzhengXuanzeActivity.class);
        // A null preselection picks the four-argument constructor; otherwise the chosen list goes
        // to the five-argument one.
        XlXuanzeDialog d = chosen == null ? new XlXuanzeDialog(a, list, checkBox, "选择")
                : new XlXuanzeDialog(a, list, checkBox, "选择", chosen);
        d.setDelegate(selected -> results.add(new ArrayList<>(selected)));
        d.show();
        idle();
        return d;
    }

    private static void tap(XlXuanzeDialog d, int... positions) {
        GridView grid = d.findViewById(R.id.xlxuanze_grid);
        // performItemClick with a null view still runs the grid's item click listener for position
        // p; the idle afterwards lets the redrawn cell colors be read.
        for (int p : positions) grid.performItemClick(null, p, p);
        idle();
    }

    private static boolean marked(XlXuanzeDialog d, int position) {
        GridView grid = d.findViewById(R.id.xlxuanze_grid);
        // getChildAt(position) matches the adapter position only while every cell is laid out as a
        // child, which these short lists allow.
        TextView t = grid.getChildAt(position).findViewById(R.id.grid_xl_text1);
        return t.getCurrentTextColor() == d.getContext().getResources().getColor(R.color.color1FB922);
    }

    private static List<String> names(List<Map> maps) {
        List<String> out = new ArrayList<>();
        for (Map m : maps) out.add((String) m.get("xl_name"));
        return out;
    }

    @Test
    public void singleSelectionHoldsTheLastTappedCellOnly() {
        XlXuanzeDialog d = show(cells("设计师", "项目经理", "工长"), false, cells("设计师"));
        assertEquals("选择", text(d.findViewById(R.id.xlxuanze_title)));
        // The preselected first cell must still be marked after a configuration change is
        // dispatched to the dialog's views.
        d.getWindow().getDecorView().dispatchConfigurationChanged(app.getResources().getConfiguration());
        assertTrue(marked(d, 0));
        // Taps cell 2, then cell 1 twice. In single mode, tapping the marked cell again keeps it
        // marked, so only cell 1 ends up marked.
        tap(d, 2, 1, 1);
        assertFalse(marked(d, 0));
        assertFalse(marked(d, 2));
        assertTrue(marked(d, 1));
        d.findViewById(R.id.xlxuanze_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(List.of("项目经理"), names(results.get(0)));
    }

    @Test
    public void multipleSelectionTogglesCellsAndCountsEqualPreselectedMapsAsChosen() {
        // The preselected maps are separate objects that only equal cells 0 and 1, yet both show
        // as marked, so matching is by equality, not identity.
        List<Map> chosen = cells("全屋设计", "水电改造");
        XlXuanzeDialog d = show(cells("全屋设计", "水电改造", "泥瓦铺贴", "木工吊顶"), true, chosen);
        assertTrue(marked(d, 0));
        assertTrue(marked(d, 1));
        // Cell 1 is unmarked, cell 3 is marked then unmarked, and cell 2 is marked, which leaves
        // cells 0 and 2 selected in grid order.
        tap(d, 1, 3, 2, 3);
        assertTrue(marked(d, 0));
        assertFalse(marked(d, 1));
        assertTrue(marked(d, 2));
        assertFalse(marked(d, 3));
        d.findViewById(R.id.xlxuanze_ok).performClick();
        assertEquals(List.of("全屋设计", "泥瓦铺贴"), names(results.get(0)));
        // The caller's preselected list still has its two entries, so choosing did not change it.
        assertEquals(2, chosen.size());

        XlXuanzeDialog again = show(cells("全屋设计", "水电改造"), true, null);
        // Two taps on cell 0 mark it and then unmark it. Cancel must not call the delegate, so
        // results still holds only the first dialog's entry.
        tap(again, 0, 0);
        again.findViewById(R.id.xlxuanze_cancel).performClick();
        assertFalse(again.isShowing());
        assertEquals(1, results.size());
    }
}

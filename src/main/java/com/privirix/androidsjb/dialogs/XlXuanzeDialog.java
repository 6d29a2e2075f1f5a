/*
 * Shows a full-width picker along the bottom of the screen: a grid built from a caller-supplied
 * list of maps, with the picked maps reported through a delegate. Each constructor copies list
 * into gridList, which the adapter renders, and the second constructor also seeds selectList with
 * preselected maps. onItemClick edits selectList and refreshes the grid, and the adapter styles
 * each cell by whether selectList contains its map. setDelegate must be called before OK is
 * tapped, because the OK handler calls the delegate directly.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.views.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bottom-anchored, full-width picker that shows each map in list as a grid cell and hands the
 * chosen maps to the delegate when OK is tapped. When multiSelect is true, cells toggle in and out of
 * the selection; otherwise the selection holds one cell.
 */
public class XlXuanzeDialog extends Dialog implements AdapterView.OnItemClickListener {

    TextView titleText;
    MyGridView gridView;
    /**
     * Rows the adapter draws; refilled from list after every tap.
     */
    List<Map> gridList = new ArrayList<>();
    /**
     * Current picks. Membership is tested with List.contains and remove, which use Map.equals, so
     * a map counts as picked when its entries match a picked map, not only when it is the same
     * object.
     */
    List<Map> selectList = new ArrayList<>();
    XLCellAdapter cellAdapter;

    XlXuanzeDilogDelegate delegate;

    Context context;
    List<Map> list;
    boolean multiSelect;
    String title;

    public XlXuanzeDialog(Context context, List<Map> list, boolean multiSelect, String title) {
        super(context);
        this.context = context;
        this.list = list;
        this.multiSelect = multiSelect;
        this.title = title;
        gridList.addAll(list);
        // Getting the window here works because Dialog creates it in its constructor. Transparent
        // background, zero decor padding, bottom gravity and MATCH_PARENT width make the dialog
        // sit flush along the bottom edge at full screen width.
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    public XlXuanzeDialog(Context context, List<Map> list, boolean multiSelect, String title, List<Map> selectList) {
        super(context);
        this.context = context;
        this.list = list;
        this.multiSelect = multiSelect;
        this.title = title;
        // Copies the preselected maps so cells equal to them open highlighted; later taps change
        // this copy, not the caller's list.
        this.selectList.addAll(selectList);
        gridList.addAll(list);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xlxuanze_dialog);
        titleText = findViewById(R.id.xlxuanze_title);
        titleText.setText(title);
        gridView = findViewById(R.id.xlxuanze_grid);
        cellAdapter = new XLCellAdapter();
        gridView.setAdapter(cellAdapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.xlxuanze_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.xlxuanze_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the dialog's own selectList, not a copy; it is empty if nothing was
                // tapped and nothing was preselected.
                delegate.xlxuanzeAction(selectList);
                dismiss();
            }
        });
    }

    public XlXuanzeDialog setDelegate(XlXuanzeDilogDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map map = gridList.get(position);
        // Multi-select toggles: tapping a picked cell removes it, and tapping any other cell adds
        // it. Single-select replaces the selection, so tapping the already picked cell leaves it
        // picked.
        if (multiSelect) {
            if (selectList.contains(map)) {
                selectList.remove(map);
            } else {
                selectList.add(map);
            }
        } else {
            selectList.clear();
            selectList.add(map);
        }
        gridList.clear();
        gridList.addAll(list);
        // Rebinds every cell so the highlight follows selectList.
        cellAdapter.notifyDataSetChanged();
    }

    private class XLCellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridList.size();
        }

        @Override
        public Object getItem(int position) {
            return gridList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.grid_xlbut_cell, viewGroup, false);
                holder = new ViewHolder();
                holder.cellText1 = view.findViewById(R.id.grid_xl_text1);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map map = gridList.get(i);
            if (selectList.contains(map)) {
                // Both branches set background and text color because a recycled view keeps the
                // style of the row it last showed.
                view.setBackgroundResource(R.drawable.xmxq_radius_border_line_7);
                holder.cellText1.setTextColor(context.getResources().getColor(R.color.color1FB922));
            } else {
                view.setBackgroundResource(R.drawable.xmxq_radius_7);
                holder.cellText1.setTextColor(context.getResources().getColor(R.color.color666666));
            }
            // The cell label comes from the map's xl_name value, cast to String.
            holder.cellText1.setText((String) map.get("xl_name"));
            return view;
        }

        class ViewHolder {
            TextView cellText1;
        }
    }

    public interface XlXuanzeDilogDelegate {
        void xlxuanzeAction(List<Map> xlList);
    }
}

/*
 * Lists one row per map and routes every tap in a row to one optional listener, passing that row's
 * map so the caller knows which item was chosen. Each click reads the listener at tap time. With
 * no listener set, a row's OK tap only dismisses the dialog. The static text helper turns missing
 * keys into empty strings and is reused by ItempInfoDialog.
 */
package com.privirix.androidsjb.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privirix.androidsjb.R;

import java.util.List;
import java.util.Map;

/**
 * The paid items, one row each (item_dialog_cell): title it_title (else it_nxtitle), price
 * "¥" + it_payprice, and four taps handed to the lister with the row's map: item_cell_info
 * (infoClick), item_cell_wenhao "?" (wenhaoClick), item_cell_xieyi "《it_nxtitle》" (xieyiClick) and
 * item_cell_ok (okbutClick, which also dismisses). item_dialog_close dismisses.
 */
public class ItemDialog extends CardDialog {

    Context context;
    /**
     * Held as passed, not copied; the adapter reads it on every getCount and getView.
     */
    List<Map> list;
    DialogBtnClickLister lister;

    public ItemDialog(Context context, List<Map> list) {
        super(context, 90);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog);
        ((ListView) findViewById(R.id.item_dialog_list)).setAdapter(new ItemAdapter());
        findViewById(R.id.item_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public ItemDialog setDialogBtnClickLister(DialogBtnClickLister lister) {
        this.lister = lister;
        return this;
    }

    /**
     * This is the read used for every displayed field. A missing key or a null value gives "",
     * anything else goes through String.valueOf, so a Double price of 12.5 shows as "12.5".
     */
    static String text(Map map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so rows are never identified by their content.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when the ListView offers one. All texts and listeners are set
            // again below, so nothing from the row's earlier item stays.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_cell, viewGroup, false);
            }
            // Final so the click listeners below capture this row's map, not the map the recycled
            // view showed last.
            final Map map = list.get(position);
            // An empty or missing it_title falls back to it_nxtitle; a row with neither shows an
            // empty title.
            String title = text(map, "it_title");
            ((TextView) view.findViewById(R.id.item_cell_title)).setText(title.length() > 0 ? title : text(map, "it_nxtitle"));
            ((TextView) view.findViewById(R.id.item_cell_price)).setText("¥" + text(map, "it_payprice"));
            ((TextView) view.findViewById(R.id.item_cell_xieyi)).setText("《" + text(map, "it_nxtitle") + "》");
            view.findViewById(R.id.item_cell_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the rows were drawn still
                    // receives the tap.
                    if (lister != null) lister.infoClick(map);
                }
            });
            view.findViewById(R.id.item_cell_wenhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lister != null) lister.wenhaoClick(map);
                }
            });
            view.findViewById(R.id.item_cell_xieyi).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lister != null) lister.xieyiClick(map);
                }
            });
            view.findViewById(R.id.item_cell_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other three taps, OK closes the dialog, and it does so before the
                    // callback runs.
                    dismiss();
                    if (lister != null) lister.okbutClick(map);
                }
            });
            return view;
        }
    }

    public interface DialogBtnClickLister {
        void wenhaoClick(Map map);

        void xieyiClick(Map map);

        void okbutClick(Map map);

        void infoClick(Map map);
    }
}

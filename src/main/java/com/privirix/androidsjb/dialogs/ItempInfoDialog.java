/*
 * Fills a single card from one item map using ItemDialog.text, so missing keys show as empty text
 * rather than "null". The map is held until onCreate binds it.
 */
package com.privirix.androidsjb.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privirix.androidsjb.R;

import java.util.Map;

/**
 * One paid item's details: itempinfo_title (it_title, else it_nxtitle), itempinfo_price
 * ("¥" + it_payprice) and itempinfo_info (it_info); itempinfo_close dismisses.
 */
public class ItempInfoDialog extends CardDialog {

    Map map;

    public ItempInfoDialog(Context context, Map map) {
        // 85% of the screen width, wider than the 80% image cards.
        super(context, 85);
        this.map = map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itempinfo_dialog);
        // Same fallback as the ItemDialog rows: an empty it_title shows it_nxtitle instead.
        String title = ItemDialog.text(map, "it_title");
        ((TextView) findViewById(R.id.itempinfo_title)).setText(title.length() > 0 ? title : ItemDialog.text(map, "it_nxtitle"));
        ((TextView) findViewById(R.id.itempinfo_price)).setText("¥" + ItemDialog.text(map, "it_payprice"));
        ((TextView) findViewById(R.id.itempinfo_info)).setText(ItemDialog.text(map, "it_info"));
        findViewById(R.id.itempinfo_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

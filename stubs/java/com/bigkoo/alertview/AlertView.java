// Stand-in for the AlertView library (not served by Maven Central): an alert or action sheet as a Dialog with a vertical list of buttons.
package com.bigkoo.alertview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Buttons are shown destructive first, then the others, then cancel. A tap dismisses the dialog
 * and calls the listener with the button's index: destructive and other buttons count from 0 in the
 * order shown, the cancel button gets CANCELPOSITION (-1). Each button is a TextView tagged with
 * its index.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> items = new ArrayList<>();
    private int destructiveCount;
    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    private Dialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            for (String s : destructive) items.add(s);
            destructiveCount = destructive.length;
        }
        if (others != null) {
            for (String s : others) items.add(s);
        }
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) return;
                if (context instanceof Activity
                        && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }
                if (dialog == null) dialog = createDialog();
                try {
                    dialog.show();
                } catch (RuntimeException e) {
                    // The activity's window is gone: nothing to show.
                }
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (RuntimeException e) {
                        // The window is already gone.
                    }
                }
            }
        });
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private Dialog createDialog() {
        // A plain Dialog with no animation here, while the library lays its own view over the
        // activity's content and animates it in and out.
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(style == Style.ActionSheet);
        d.setCanceledOnTouchOutside(style == Style.ActionSheet);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        box.setBackground(bg);

        if (title != null) {
            TextView t = header(title, 17);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(t);
        }
        if (msg != null) {
            box.addView(header(msg, 14));
        }
        for (int i = 0; i < items.size(); i++) {
            TextView b = button(items.get(i), i);
            if (i < destructiveCount) b.setTextColor(Color.RED);
            box.addView(b);
        }
        if (cancel != null) {
            TextView c = button(cancel, CANCELPOSITION);
            c.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(c);
        }
        d.setContentView(box, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (style == Style.ActionSheet) window.setGravity(Gravity.BOTTOM);
        }
        return d;
    }

    private TextView header(String text, int sp) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextSize(sp);
        t.setTextColor(Color.parseColor("#333333"));
        t.setGravity(Gravity.CENTER);
        t.setPadding(dp(16), dp(12), dp(16), dp(4));
        return t;
    }

    private TextView button(String text, final int position) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTag(position);
        b.setTextSize(17);
        b.setTextColor(Color.parseColor("#007AFF"));
        b.setGravity(Gravity.CENTER);
        b.setMinHeight(dp(48));
        b.setPadding(dp(16), dp(12), dp(16), dp(12));
        b.setClickable(true);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        return b;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}

// Stand-in for the KProgressHUD library (not served by Maven Central): a Dialog with a spinning ProgressBar and a label.
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a non-cancelable dialog with a spinning bar and optional label; show and dismiss only
 * record the wanted state, and the main thread applies the latest one, creating the dialog on
 * first show and skipping it while the activity is finishing or destroyed.
 */
public class KProgressHUD {

    /**
     * Only the spin style exists in this stub, unlike KProgressHUD, which also offers determinate
     * pie, annular and bar styles.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private int animationSpeed = 1;
    private float dimAmount = 0;
    private Dialog dialog;
    // The state asked for last; show and dismiss may come from any thread, the main thread applies it.
    private volatile boolean wanted;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * The speed is stored but never used in this stub, unlike KProgressHUD, where it sets how fast
     * the spinner turns.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        this.animationSpeed = scale;
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        wanted = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        });
        return this;
    }

    public void dismiss() {
        wanted = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        });
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void apply() {
        try {
            if (wanted) {
                if (isShowing() || !canShow()) {
                    return;
                }
                if (dialog == null) {
                    dialog = createDialog();
                }
                dialog.show();
            } else if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // The window may be gone (activity finishing or destroyed): nothing to show or hide.
        }
    }

    private boolean canShow() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(false);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(20);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#b0000000"));
        bg.setCornerRadius(dp(10));
        box.setBackground(bg);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        box.addView(bar, new LinearLayout.LayoutParams(dp(40), dp(40)));
        if (label != null) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.WHITE);
            text.setPadding(0, dp(8), 0, 0);
            box.addView(text);
        }
        d.setContentView(box);

        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(dimAmount);
        }
        return d;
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

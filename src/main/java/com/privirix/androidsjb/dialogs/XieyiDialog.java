/*
 * Builds the agreement text by appending plain pieces and link pieces in order, and leaves its two
 * buttons as the only way out. Each link opens WebViewActivity with a title and url in a znMap
 * extra and leaves the dialog up. The buttons either write the agreement flag through UserUtils or
 * look up the Activity through HbUtils.
 */
package com.privirix.androidsjb.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.UserUtils;

import java.util.HashMap;

/**
 * The user agreement, shown until agreed. The two links open the agreement pages in
 * WebViewActivity; agree (xieyi_agree) stores the agreement and dismisses; disagree
 * (xieyi_disagree) dismisses and closes the activity behind, so the app is left.
 * Back and outside taps do not dismiss it.
 */
public class XieyiDialog extends CardDialog {

    Context context;

    public XieyiDialog(Context context) {
        super(context, 85);
        this.context = context;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xieyi_dialog);

        // The text is built piece by piece so that each link's span covers exactly the characters
        // appended for it.
        SpannableStringBuilder sb = new SpannableStringBuilder("欢迎使用本应用！请您在使用前仔细阅读");
        appendLink(sb, "《用户协议》", "用户协议", "https://www.shopapp.example/xbsjb/xieyi1");
        sb.append("和");
        appendLink(sb, "《隐私保护协议》", "隐私保护协议", "https://www.shopapp.example/xbsjb/xieyi2");
        sb.append("，点击“同意”即表示您已阅读并同意上述协议。");
        TextView textView = findViewById(R.id.xieyi_text);
        textView.setText(sb);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, and the
        // links would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.xieyi_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before dismiss, so it is already saved when the dialog goes
                // away.
                UserUtils.setUserAgreeXy(context, true);
                dismiss();
            }
        });

        findViewById(R.id.xieyi_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before finishing, so its window is not left attached to a
                // finishing Activity.
                dismiss();
                // The context may wrap the Activity, so it is unwrapped first. If no Activity is
                // found, nothing else is closed.
                Activity activity = HbUtils.getActivityByContext(context);
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    private void appendLink(SpannableStringBuilder sb, String text, final String title, final String url) {
        // Records where the link text starts; after the append, start..length covers exactly that
        // text. For example, a 10-char prefix and a 6-char link give the span 10..16.
        int start = sb.length();
        sb.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the connecting word, outside the
        // link.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                HashMap znMap = new HashMap();
                znMap.put("title", title);
                znMap.put("url", url);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("znMap", znMap);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

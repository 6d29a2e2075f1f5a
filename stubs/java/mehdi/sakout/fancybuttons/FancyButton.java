// Stand-in for the FancyButtons library (not served by Maven Central): a centred, clickable TextView used as a button.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * This is a TextView here, while the real FancyButton is a LinearLayout, and fb_ attributes are
 * ignored.
 */
public class FancyButton extends TextView {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
    }
}

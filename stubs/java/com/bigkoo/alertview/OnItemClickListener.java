// Stand-in for the AlertView library (not served by Maven Central): the listener told which button was tapped.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}

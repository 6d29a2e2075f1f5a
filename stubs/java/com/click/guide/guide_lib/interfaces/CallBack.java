// Stand-in for the guide_lib library (not served by Maven Central): the guide pages' callback interface.
package com.click.guide.guide_lib.interfaces;

public interface CallBack {

    void onClickLastListener();

    void callSlidingLast();

    void callSlidingPosition(int position);
}

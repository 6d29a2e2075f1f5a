// Stand-in for the Banner library (not served by Maven Central): told the 0-based position of a tapped slide.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}

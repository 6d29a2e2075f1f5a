/*
 * Minimal view contract: every view must supply an Android Context.
 */
package com.privirix.androidsjb.mvp.base;

import android.content.Context;

public interface IBaseView {
    Context getContext();
}

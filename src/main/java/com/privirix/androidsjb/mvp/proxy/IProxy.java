/*
 * A pair of calls that bind a presenter and later unbind it.
 */
package com.privirix.androidsjb.mvp.proxy;

public interface IProxy {

    void bindPresenter();
    void unbindPresenter();
}

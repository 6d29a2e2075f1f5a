/*
 * Same as ProxyActivity: the constructor accepts only IBaseView views and defers to ProxyImpl.
 */
package com.privirix.androidsjb.mvp.proxy;

import com.privirix.androidsjb.mvp.base.IBaseView;

public class ProxyFragment<V extends IBaseView> extends ProxyImpl {

    public ProxyFragment(V view) {
        super(view);
    }

}

/*
 * Presenter contract: attach binds a view, and detach releases it.
 */
package com.privirix.androidsjb.mvp.base;

public interface IBasePresenter {
    void attach(IBaseView _view);

    void detach();
}

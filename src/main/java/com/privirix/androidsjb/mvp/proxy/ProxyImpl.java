/*
 * Injects presenters by reflection. bindPresenter scans the view's class chain for annotated
 * fields; for each one it creates a presenter with the no-arg constructor, attaches it to the
 * view, stores it in the field and remembers it. unbindPresenter detaches every remembered
 * presenter and forgets them.
 */
package com.privirix.androidsjb.mvp.proxy;

import com.privirix.androidsjb.mvp.base.IBasePresenter;
import com.privirix.androidsjb.mvp.base.IBaseView;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives every @InjectPresenter field of the view (its class and superclasses) a new presenter of
 * the field's type, attached to the view; unbindPresenter detaches them again.
 */
public class ProxyImpl implements IProxy {

    private IBaseView mView;
    private List<IBasePresenter> mInjectPresenters = new ArrayList<>();

    public ProxyImpl(IBaseView view) {
        this.mView = view;
    }

    @Override
    public void bindPresenter() {
        // Stops at Object, so fields declared in every superclass of the view are included,
        // private ones too.
        for (Class<?> c = mView.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(InjectPresenter.class) == null) {
                    continue;
                }
                // Checks the declared field type. An interface or abstract type passes this check
                // but fails in newInstance, which is rethrown as a RuntimeException.
                if (!IBasePresenter.class.isAssignableFrom(field.getType())) {
                    throw new RuntimeException(field.getType().getName() + " is not an IBasePresenter");
                }
                try {
                    IBasePresenter presenter = (IBasePresenter) field.getType().newInstance();
                    // Attached before the field is set, so the presenter already has its view and
                    // model when the view first reads the field.
                    presenter.attach(mView);
                    field.setAccessible(true);
                    field.set(mView, presenter);
                    mInjectPresenters.add(presenter);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("cannot inject " + field.getName(), e);
                }
            }
        }
    }

    @Override
    public void unbindPresenter() {
        for (IBasePresenter presenter : mInjectPresenters) {
            presenter.detach();
        }
        // Cleared so that a second unbind detaches nothing and a new bind starts from an empty
        // list.
        mInjectPresenters.clear();
    }
}

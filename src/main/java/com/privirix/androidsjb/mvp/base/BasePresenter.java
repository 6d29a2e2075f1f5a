/*
 * Pairs a view with a model for MVP screens. attach stores the view and builds the model once, by
 * reflection on the subclass's type arguments. detach swaps the real view for a do-nothing proxy
 * instead of null, so calls made through getView need no null check.
 */
package com.privirix.androidsjb.mvp.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

/**
 * Holds the attached view and the model. The model is made on attach from the second type
 * argument of the subclass (e.g. CommonModel), through its public no-arg constructor. After
 * detach the view is one of the first type argument that does nothing, so replies that come
 * after the screen is gone reach no screen.
 */
public abstract class BasePresenter<V extends IBaseView, M extends BaseModel> implements IBasePresenter {

    /**
     * volatile so that a swap made by detach on one thread is seen by code reading getView on
     * another.
     */
    private volatile V mView;
    private M mModel;

    @SuppressWarnings("unchecked")
    @Override
    public void attach(IBaseView _view) {
        mView = (V) _view;
        // The model is made only on the first attach and is kept across detach and re-attach.
        if (mModel == null) {
            mModel = createModel();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void detach() {
        Class<?> viewType = (Class<?>) typeArgument(0);
        mView = (V) Proxy.newProxyInstance(viewType.getClassLoader(), new Class<?>[]{viewType}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
    }

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    private Type typeArgument(int index) {
        Class<?> c = getClass();
        // Walks up to the class that extends BasePresenter directly, since only its generic
        // superclass carries the V and M arguments. Index 0 is V and index 1 is M.
        while (c.getSuperclass() != BasePresenter.class) {
            c = c.getSuperclass();
        }
        // Expects both type arguments to be concrete classes, because detach and createModel cast
        // them to Class.
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[index];
    }

    @SuppressWarnings("unchecked")
    private M createModel() {
        Type modelType = typeArgument(1);
        try {
            return ((Class<M>) modelType).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create model " + modelType, e);
        }
    }
}

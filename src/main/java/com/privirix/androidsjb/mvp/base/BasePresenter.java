package com.privirix.androidsjb.mvp.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds the attached view and the model. The model is made on attach from the second type
 * argument of the subclass (e.g. CommonModel), through its public no-arg constructor.
 */
public abstract class BasePresenter<V extends IBaseView, M extends BaseModel> implements IBasePresenter {

    private V mView;
    private M mModel;

    @SuppressWarnings("unchecked")
    @Override
    public void attach(IBaseView _view) {
        mView = (V) _view;
        if (mModel == null) {
            mModel = createModel();
        }
    }

    @Override
    public void detach() {
        mView = null;
    }

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    @SuppressWarnings("unchecked")
    private M createModel() {
        Class<?> c = getClass();
        while (c.getSuperclass() != BasePresenter.class) {
            c = c.getSuperclass();
        }
        Type type = c.getGenericSuperclass();
        Type modelType = ((ParameterizedType) type).getActualTypeArguments()[1];
        try {
            return ((Class<M>) modelType).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create model " + modelType, e);
        }
    }
}

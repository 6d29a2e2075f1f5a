/*
 * Empty abstract base type for model classes; it declares nothing.
 */
package com.privirix.androidsjb.mvp.base;

public abstract class BaseModel {
}

/*
 * Callback contract with two forms: one that carries a value and one that carries none.
 */
package com.evvalio.lvying.utils;

public interface CallBackFunUtil<T> {


    void callBackFun(T t);

    void callBackFun();

}

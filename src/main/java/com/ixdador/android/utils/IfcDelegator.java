package com.ixdador.android.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Hands out a proxy of the delegate's interfaces whose calls go through runOnDelegate, so a
 * subclass decides where and how each call is run. Methods of Object run on the delegate at once.
 */
public abstract class IfcDelegator<Ifc> {

    /** Receives the outcome of a delegated call: its result, or what it threw. */
    public interface ResultListener {
        void onResult(Method method, Object result, Throwable t);
    }

    private final Ifc delegate;

    protected IfcDelegator(Ifc delegate) {
        this.delegate = delegate;
    }

    public Ifc get() {
        return (Ifc) Proxy.newProxyInstance(delegate.getClass().getClassLoader(),
                delegate.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            try {
                                return method.invoke(delegate, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                        return runOnDelegate(method, delegate, args);
                    }
                });
    }

    /** Runs method on the delegate; what it returns is what the proxy's caller gets. */
    protected abstract Object runOnDelegate(Method method, Ifc delegate, Object[] args);
}

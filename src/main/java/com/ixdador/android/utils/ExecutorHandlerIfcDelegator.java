package com.ixdador.android.utils;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;

/**
 * An ifc delegator that runs on the specified executor service. The results are posted to
 * a listener.
 *
 */
public class ExecutorHandlerIfcDelegator<Ifc> extends IfcDelegator<Ifc> {

    private final ExecutorService mExecutorService;
    private final IfcDelegator.ResultListener mResultListener;


    /**
     * Constructor
     * @param resultListener - NOTE - if null, none of the results will be posted of delegate methods. This is a valid
     *                         use case if the delegator is just being used as a listener. Otherwise, this is probably not
     *                         the wisest selection.
     */
    private ExecutorHandlerIfcDelegator(Ifc delegate, ExecutorService executorService,ResultListener resultListener) {
        super(delegate);
        // A null listener is allowed. Results and failures are then dropped silently.
        mResultListener = resultListener;
        mExecutorService = executorService;
    }

    /**
     * Factory
     */
    public static <Ifc> Ifc get(Ifc delegate, ExecutorService executorService,ResultListener resultListener) {
        // Callers get only what the base get() returns, never the delegator itself.
        final ExecutorHandlerIfcDelegator<Ifc> delegator = new ExecutorHandlerIfcDelegator<Ifc>(delegate,executorService,resultListener);
        return delegator.get();
    }


    /**
     * Provides implementation for running on a delegate
     */
    @Override
    protected Object runOnDelegate(final Method method, final Ifc delegate, final Object[] args) {

        // The call is only queued, and the caller always gets null back. The real result or
        // failure reaches the listener on an executor thread.
        mExecutorService.submit(new Runnable() {

            @Override
            public void run() {
                // If onResult throws in the success path, that throwable is caught below and
                // reported to the listener a second time, as a failure.
                try {
                    Object result = method.invoke(delegate,args);
                    if (mResultListener != null) {
                        mResultListener.onResult(method,result,null);
                    }
                }
                catch (Throwable t) {
                    if (mResultListener != null) {
                        mResultListener.onResult(method,null,t);
                    }
                }

            }
        });

        return null;
    }
}

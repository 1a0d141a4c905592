package com.ixdador.android;

/**
 * Simple interface definition for executing an action over some type T, since
 * Java doesn't do dep-typed closures you can only use this over a known type T at
 * compile time.
 * <p/>
 * The difference between this and ReturnRunnable is that this assumes that execute will
 * have some side-effect and thus does not return anything, while ReturnRunnable intends to
 * return something based on the input adhering to a strict functional model.
 *
 * @param <T> Input type to use for executing the Executable.
 */
public interface Executable<T> {
    /**
     * Called for its side effect only; any outcome must travel through the input or other state.
     */
    void execute(T input);
}

package com.squareup.otto;

/**
 * A {@link Bus} implementation that catches any {@code Exception} thrown while
 * dispatching an event to a handler and passes it to
 * {@link #onException(Exception)} instead of letting it propagate.
 */
public abstract class NoThrowBus extends Bus {

  /** See {@linkplain Bus#Bus() the superclass}'s JavaDoc. */
  public NoThrowBus() {
  }

  /** See {@linkplain Bus#Bus(String) the superclass}'s JavaDoc. */
  public NoThrowBus(String identifier) {
    super(identifier);
  }

  /** See {@linkplain Bus#Bus(ThreadEnforcer) the superclass}'s JavaDoc. */
  public NoThrowBus(ThreadEnforcer enforcer) {
    super(enforcer);
  }

  /** See {@linkplain Bus#Bus(ThreadEnforcer, String) the superclass}'s JavaDoc. */
  public NoThrowBus(ThreadEnforcer enforcer, String identifier) {
    super(enforcer, identifier);
  }

  /**
   * See {@linkplain Bus#Bus(ThreadEnforcer, String, HandlerFinder) the
   * superclass}'s JavaDoc.
   */
  NoThrowBus(ThreadEnforcer enforcer, String identifier, HandlerFinder handlerFinder) {
    super(enforcer, identifier, handlerFinder);
  }

  @Override
  protected void dispatch(Object event, EventHandler wrapper) {
    // Only Exception is caught, so an Error thrown by a handler still propagates out of dispatch.
    try {
      super.dispatch(event, wrapper);
    } catch (Exception e) {
      // The exception ends here and dispatch returns normally, but anything onException itself
      // throws does reach the caller.
      onException(e);
    }
  }

  /** Called with any exception thrown while dispatching an event to a handler. */
  protected abstract void onException(Exception e);
}

/*
 * Its message becomes the cause's toString, or null when the cause is null.
 */
package io.observer.exceptions;

/**
 * IllegalStateException with a cause.
 */
public final class StateCauseException extends IllegalStateException {

    public StateCauseException(Throwable error) {
        super(error);
    }

}

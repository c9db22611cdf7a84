/*
 * Unchecked state exception carrying only the caller's message text, without a cause.
 */
package io.observer.exceptions;

/**
 *         IllegalStateException with a message.
 */
public final class StateException extends IllegalStateException {

    public StateException(String message) {
        super(message);
    }

}

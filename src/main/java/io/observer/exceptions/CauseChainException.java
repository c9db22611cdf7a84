/*
 * Exception whose getMessage returns one fixed cause-chain heading.
 */
package io.observer.exceptions;

final class CauseChainException extends RuntimeException {

    @Override
    public final String getMessage() {
        return "Chain of Causes for CompositeException In Order Received =>";
    }
}

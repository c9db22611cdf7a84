/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package io.observer.exceptions;

public final class OperationException extends RuntimeException {

}

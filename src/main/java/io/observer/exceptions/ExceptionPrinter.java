/*
 * Abstract target that prints one object; StreamPrinter and WriterPrinter route it to a stream or
 * writer.
 */
package io.observer.exceptions;

abstract class ExceptionPrinter {

    abstract void print(Object obj);

}

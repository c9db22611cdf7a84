/*
 * Adapts a PrintStream to ExceptionPrinter, writing each printed object's string form followed by
 * a line separator.
 */
package io.observer.exceptions;

import java.io.PrintStream;

final class StreamPrinter extends ExceptionPrinter {

    private final PrintStream printStream;

    StreamPrinter(PrintStream stream) {
        printStream = stream;
    }

    @Override
    final void print(Object obj) {
        printStream.println(obj);
    }

}

/*
 * Adapts a PrintWriter to ExceptionPrinter; each print call writes the object's string form and a
 * line separator.
 */
package io.observer.exceptions;

import java.io.PrintWriter;

final class WriterPrinter extends ExceptionPrinter {

    private final PrintWriter printWriter;

    WriterPrinter(PrintWriter writer) {
        printWriter = writer;
    }

    @Override
    final void print(Object obj) {
        printWriter.println(obj);
    }

}

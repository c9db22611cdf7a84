/*
 * Gson TypeToken subclass that keeps the generic type ArrayList<Integer> readable for
 * deserialization.
 */
package cn.zendetia.artosynuvctest3.register;

import java.util.ArrayList;

final class IntListToken extends com.google.gson.reflect.TypeToken<ArrayList<Integer>> {

    IntListToken(FaceServer server) {
        this.server = server;
    }

    final FaceServer server;
}

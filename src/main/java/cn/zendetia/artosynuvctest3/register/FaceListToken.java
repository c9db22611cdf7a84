/*
 * Gson TypeToken subclass that captures the generic type ArrayList<ARUserFace>, so deserialization
 * can still see the element type after erasure.
 */
package cn.zendetia.artosynuvctest3.register;

import cn.zendetia.aruvclib.model.ARUserFace;

import java.util.ArrayList;

final class FaceListToken extends com.google.gson.reflect.TypeToken<ArrayList<ARUserFace>> {

    FaceListToken(FaceServer server) {
        this.server = server;
    }

    final FaceServer server;
}

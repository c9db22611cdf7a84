/*
 * Gson type token for Item, used by FaceServer when it serialises its answers.
 */
package cn.zendetia.artosynuvctest3.register;

/**
 * The type argument is fixed in this declaration; an instance only keeps its owning server.
 */
final class ItemToken extends com.google.gson.reflect.TypeToken<Item> {

    ItemToken(FaceServer server) {
        this.server = server;
    }

    final FaceServer server;
}

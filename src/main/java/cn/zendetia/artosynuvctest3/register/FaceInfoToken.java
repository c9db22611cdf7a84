package cn.zendetia.artosynuvctest3.register;

/**
 * The type argument is fixed in this declaration; an instance only keeps its owning server.
 */
final class FaceInfoToken extends com.b.a.c.a_2<Item> {

    FaceInfoToken(FaceServer server) {
        this.server = server;
    }

    final FaceServer server;
}

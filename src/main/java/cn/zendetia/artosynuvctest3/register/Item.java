package cn.zendetia.artosynuvctest3.register;

/**
 * Holds a numeric code and a text message; both fields carry the same annotation.
 */
final class Item {

    @com.b.a.a.a_2
    int code;
    @com.b.a.a.a_2
    String message;

}

/*
 * Gson model pairing a numeric code with a message text.
 */
package cn.zendetia.artosynuvctest3.register;

final class Item {

    @com.google.gson.annotations.Expose
    int code;
    @com.google.gson.annotations.Expose
    String message;

}

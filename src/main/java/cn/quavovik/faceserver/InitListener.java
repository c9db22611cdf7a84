/*
 * Method-less listener type that startServer wraps in a NativeCallbackAdapter for native
 * initialization.
 */
package cn.quavovik.faceserver;

public interface InitListener {
}

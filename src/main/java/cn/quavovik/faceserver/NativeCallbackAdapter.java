/*
 * Callback object created once per startServer call, holding that call's manager and listener for
 * the native engine.
 */
package cn.quavovik.faceserver;

/**
 * @desc 引擎回调
 */
final class NativeCallbackAdapter implements NativeCallback {
    final InitListener listener;
    final FaceServerManager manager;

    NativeCallbackAdapter(FaceServerManager manager, InitListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

}

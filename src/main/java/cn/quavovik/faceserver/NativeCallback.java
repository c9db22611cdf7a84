/*
 * Method-less callback type that FaceServer.initServer takes and NativeCallbackAdapter implements.
 */
package cn.quavovik.faceserver;

interface NativeCallback {
}

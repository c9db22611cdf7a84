/*
 * Implements the face server's InitListener and holds the FaceServerListener given at
 * construction.
 */
package cn.zendetia.artosynuvctest3.facecache;

final class FaceServerAdapter implements cn.quavovik.faceserver.InitListener {
     final FaceServerListener listener;

     FaceServerAdapter(FaceServerListener serverListener) {
        listener = serverListener;
    }
}

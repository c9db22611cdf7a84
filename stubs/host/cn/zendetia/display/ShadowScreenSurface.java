/*
 * Part of the host, not of the app: Robolectric gives a SurfaceView no surface, so nothing the app
 * draws on one could be seen. This shadow gives each SurfaceView a 640x480 bitmap as its surface;
 * the start (AppStart) shows it in its screenshots and tests read its pixels. Like a display, it
 * calls no surface callbacks by itself: the start or a test fires them.
 */
package cn.zendetia.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {
    private final Screen screen = new Screen();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return screen;
    }

    /** The surface: a bitmap that what is drawn on the SurfaceView lands in. */
    public static final class Screen implements SurfaceHolder {
        public static final int WIDTH = 640;
        public static final int HEIGHT = 480;
        public final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        public final Bitmap content = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        public volatile int posted;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored: the surface stays 640x480 whatever size is asked, unlike a real holder.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // Always a canvas on the same bitmap, even before surfaceCreated, whereas a real
            // holder returns null while it has no valid surface.
            return new Canvas(content);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, WIDTH, HEIGHT);
        }

        @Override
        public Surface getSurface() {
            // Null here, whereas a real holder returns a Surface object.
            return null;
        }
    }
}

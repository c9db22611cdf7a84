/*
 * This ImageView overlay draws the current face boxes and one tapped temperature point over its
 * image, and turns taps into positions on a 256x192 grid. The setters repaint with postInvalidate,
 * so they can be called off the UI thread. onDraw paints the boxes before the point. A point
 * passed to showPoint is scaled to view pixels and dropped after 10 seconds. Taps are scaled the
 * other way, from pixels to the grid, and handed to the OnPointClickListener.
 */
package cn.zendetia.artosynuvctest3.camerainfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.zendetia.artosynuvctest3.util.OverlayDrawer;
import cn.zendetia.aruvclib.ARCommon;
import com.test.log.FileLogger;

@SuppressLint("AppCompatCustomView")
public class CameraMaskView extends ImageView {
       private ARCommon.CustomData customData;
    private  ARCommon.CustomPointData pointData;
    Paint paint = new Paint();
    Handler handler = new Handler();
    OnPointClickListener touchListener;
    /**
     * With 0, setCustomData keeps the face boxes; any other value makes it clear them.
     */
    private int displayMode = 0;
    Runnable emptyTask = () -> doNothing();
    long createTime = System.currentTimeMillis();
    public CameraMaskView(Context context) {
        super(context);
    }

    public CameraMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public final void setCustomData(ARCommon.CustomData customData) {
        // Only keep the overlay data when display mode is 0
        if (displayMode == 0) {
            this.customData = customData;
        } else {
            this.customData = null;
        }
        this.postInvalidate();
    }

    /**
     * Replaces pointData.point with the scaled point, so the caller's object is changed. For
     * example, x 128 on a 1024-wide view gives 512, and y 96 on a 768-high view gives 384.
     */
    public final void showPoint(ARCommon.CustomPointData data) {
        try {
            pointData = data;
            Point p = new Point();
            p.x = (int) ((float) (pointData.point.x * this.getWidth()) / 256);
            p.y = (int) ((float) (pointData.point.y * this.getHeight()) / 192);
            pointData.point = p;
            this.postInvalidate();
            handler.removeMessages(0);
            // Schedules clearPoint to run 10 s later.
            handler.postDelayed(() -> clearPoint(), 10000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setTouchListener(OnPointClickListener touchListener) {
        this.touchListener = touchListener;
    }

    private  void clearPoint() {
        FileLogger.logDebug(TAG, "onDraw: ---post-->");
        // Only clears the field, so the point leaves the screen at the next redraw.
        pointData = null;
    }

    private static void doNothing() {
    }

    @Override
    protected  void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // The boxes are drawn first so that the temperature point lands on top of them.
        if (customData != null) {
            OverlayDrawer.drawCustomOnCanvas(customData, canvas);
        }

        if (pointData != null) {
            OverlayDrawer.drawTempPoint(pointData, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FileLogger.logDebug(TAG, "onTouchEvent: ----->" + event.getAction() + "----》" + event.getX() + "----->" + event.getY() + "-h-->" + this.getHeight() + "-w--->" + this.getWidth());
        // Only ACTION_DOWN is reported, and the event still goes on to ImageView's own
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            FileLogger.logDebug(TAG, "onTouchEvent: 1----->" + event.getX() + "----->" + event.getY() + "-h-->" + this.getHeight() + "-w--->" + this.getWidth());
                // Map view coordinates to the 256x192 sensor grid
                int x = (int) ((event.getX() * 256F / this.getWidth()));
                // For example, a tap at (512, 384) on a 1024x768 view gives (128, 96).
                int y = (int) ((event.getY() * 192 / this.getHeight()));

                FileLogger.logDebug(TAG, "onTouchEvent: 2----->" + x + "----->" + y);
                touchListener.onPointClick(new Point(x, y));
        }
        return super.onTouchEvent(event);
    }

    /**
     * Tag for this class's FileLogger output.
     */
    private static final String TAG = "CameraMaskView";

}

/*
 * Runs a render loop on its own thread for as long as the surface exists. surfaceCreated starts a
 * fresh runnable and thread. Each pass sleeps about 10 ms, locks the canvas, hands it to drawFrame
 * and posts it. surfaceDestroyed clears the volatile running flag and waits for the thread to
 * finish, except when called from the render thread itself. Any exception in a pass is logged and
 * ends the loop.
 */
package app.pelmevia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import log.Logger;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder;
    public RenderThread renderThread;
    public Thread thread;

    public GameSurfaceView(Context context) {
        super(context);
        holder = getHolder();
        // Registering the callback is what lets surface creation and destruction start and stop
        // the render thread.
        holder.addCallback(this);
    }

    /**
     * Called on the render thread with the locked canvas, which may be null. This base version
     * draws nothing.
     */
    public void drawFrame(Canvas canvas){

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new runnable is made for each surface because a stopped one keeps running false and
        // would exit at once.
        renderThread = new RenderThread();
        thread = new Thread(renderThread);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only clears the flag. The loop finishes its current pass before it exits.
        renderThread.stop();
        // The surface must outlive the frame being drawn; the render thread itself ends a round
        // from within a frame and so cannot wait for itself.
        if (Thread.currentThread() != thread) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public class RenderThread implements Runnable{
        /**
         * Volatile because the UI thread writes it through stop() while the render loop reads it.
         */
        public volatile boolean running = true;
        @Override
        public void run(){
            while(running){
                try {
                    // The 10 ms pause comes on top of drawing time, so a frame comes at most about
                    // every 10 ms.
                    Thread.sleep(10);
                    Canvas canvas = holder.lockCanvas();

                    try {
                        drawFrame(canvas);
                    } finally {
                        // lockCanvas can return null, and only a canvas that was actually locked
                        // is posted back.
                        if (canvas != null) {
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                } catch (Exception e){
                    Logger.error("GameSurfaceView", e.toString());
                    this.stop();
                }
            }
        }
        public void stop() {
            running = false;
        }
    }
}

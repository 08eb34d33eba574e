package app.pelmevia;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public SurfaceHolder holder;
    public RenderThread renderThread;

    public GameSurfaceView(Context context) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
    }

    public void drawFrame(Canvas canvas){

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        renderThread = new RenderThread();
        Thread t = new Thread(renderThread);
        t.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        renderThread.stop();
    }

    public class RenderThread implements Runnable{
        public boolean running = true;
        @Override
        public void run(){
            while(running){
                try {
                    Thread.sleep(10);
                    Canvas canvas = holder.lockCanvas();

                    drawFrame(canvas);

                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception e){
                    this.stop();
                }
            }
        }
        public void stop() {
            running = false;
        }
    }
}

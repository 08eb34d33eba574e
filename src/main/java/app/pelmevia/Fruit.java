/*
 * Models one on-screen sprite with a pixel position, velocity and size. Each call to draw paints
 * the bitmap at the current position and then advances one step with gravity, so motion is tied to
 * the frame count. loadBitmap must run before draw, since it sets both the bitmap and the size.
 * type holds whatever int the caller stores, which callers use to tell sprites apart.
 */
package app.pelmevia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Fruit {
    public Paint paint;
    public Context context;
    public Bitmap bitmap;
    public PointF position;
    public PointF velocity;
    public PointF size;
    public int type;

    public Fruit(Context context){
        this.context = context;
        position = new PointF();
        velocity = new PointF();
        size = new PointF();
    }
    public void draw(Canvas canvas){
        canvas.drawBitmap(bitmap,position.x,position.y,paint);
        move();
    }
    public void loadBitmap(int drawable){
        Resources r = context.getResources();
        bitmap = BitmapFactory.decodeResource(r, drawable);
        size.x = bitmap.getWidth();
        size.y = bitmap.getHeight();
    }
    /**
     * Velocity is added before gravity. A sprite launched at vy -40 rises 40 px on its first
     * frame, then 36.5, and turns downward after 12 frames, when vy reaches 2.
     */
    public void move(){
        position.x += velocity.x;
        position.y += velocity.y;
        velocity.x += 0;
        velocity.y += 3.5f;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Same circular-clip view as XCRoundImageView, but the mask circle has a radius of 0.7 times the
 * width instead of half of it. onDraw casts the drawable to BitmapDrawable, masks it through
 * toRoundBitmap with SRC_IN, resets the shared paint and stretches the result over the view. The
 * larger circle passes the bitmap's side edges, so a square image loses only small corner slivers.
 * The paint field carries the antialias, colour and xfermode set in toRoundBitmap until onDraw
 * resets it.
 */
package com.zenrotor.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class XCRoundImageView1 extends androidx.appcompat.widget.AppCompatImageView {

    public Paint paint = new Paint();

    public XCRoundImageView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundImageView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 重绘头像为圆形
     * @param bitmap 传进来的图像
     * @param roundPx 未使用
     * @return 返回重绘的圆形图像
     */
    public final Bitmap toRoundBitmap(Bitmap bitmap, int roundPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 画笔颜色
        final int color = 0xff424242;
        final Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);//背景
        paint.setColor(color);
        // The circle is centred at (width/2, width/2). On a 200x200 bitmap the radius is 140, and
        // the corners sit about 141.4 from the centre, so only their tips are cleared. On a
        // 200x300 bitmap the circle ends at y=240, leaving rows 240 to 299 transparent.
        canvas.drawCircle(width / 2, width / 2, width * 0.7f, paint);//画外部圆形背景
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);//画图
        return output;
    }

    //重载onDraw方法
    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();//获得该View的图片
        if (drawable == null) {
            super.onDraw(canvas);
        } else {
            // Any drawable that is not a BitmapDrawable makes this cast throw a
            // ClassCastException.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A new masked bitmap is built on every draw.
            bitmap = toRoundBitmap(bitmap, 14);//调用该方法获得圆形图像
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            paint.reset();//重置画笔
            canvas.drawBitmap(bitmap, src, dst, paint);//画上圆形图像
        }
    }
}

/*
 * Custom TextView that scrolls one string horizontally by drawing it itself in onDraw and
 * invalidating again on every frame. startScroll must run first to capture the paint, text, speed
 * and widths. startMarquee then sets running and requests the first redraw. Until running is true,
 * onDraw only does the normal TextView drawing.
 */
package com.zenrotor.game.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MarqueeTextView extends TextView {
  public float viewWidth = 0;

  public float textWidth = 0;

  public float currentOffset = 0;
  public float textBaseline = 0;
  public float startOffset = 0;
  public float resetOffset = 15;
  public float scrollSpeed;
  public boolean running = false;
  public Paint paint = null;

  public String text = "";

  public MarqueeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * 初始化滚动参数
   */
  public void startScroll(WindowManager windowManager, String text, float scrollSpeed) {
    this.paint = this.getPaint();
    this.text = text;
    this.scrollSpeed = scrollSpeed; //移动的速度
    textWidth = paint.measureText(text);
    //获取该view的宽度
    viewWidth = getWidth();
    // A width of 0 means layout has not happened yet, so the display width stands in for it.
    if (viewWidth == 0) {
      //拿不到text容器的宽度说明，此时text未全部显示，此时viewWidth为屏幕宽度
      viewWidth = windowManager.getDefaultDisplay().getWidth();
    }
    // The drawing x is startOffset - currentOffset, so the text starts at the right edge: with
    // viewWidth 1000 and textWidth 200, startOffset is 1200, currentOffset is 200 and x is 1000.
    currentOffset = textWidth;
    startOffset = viewWidth + textWidth;
    resetOffset = (textWidth * 2) + viewWidth;
    // The baseline is approximated as the text size plus the top padding.
    textBaseline = getTextSize() + getPaddingTop();
  }

  /**
   * 开始滚动
   */
  public void startMarquee() {
    this.running = true;
    invalidate();
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (this.running) {
      //绘画该view中文本的起始位置。
      canvas.drawText(text, startOffset - currentOffset, textBaseline, paint);
      currentOffset += this.scrollSpeed;
      // Past resetOffset (1400 in that example), x is below -200 = -textWidth, so the text has
      // fully left on the left and restarts from the right edge.
      if (currentOffset > this.resetOffset) {
        currentOffset = textWidth;
      }
      invalidate();
    }
    super.onDraw(canvas);
  }
}

/*
 * Draws a horizontal bar whose filled width shows a limit value on a scale taken from the larger
 * of a length and that limit, and labels the bar with the limit as an integer. setLengthAndLimit
 * stores the values, derives the scale and schedules a redraw. onDraw runs layout() first, which
 * cuts the view into rectangles with divideRect, then paints the bar and then the label, both
 * reading the shared rectangles and color. The label is clamped so it stays inside the view and
 * switches to the inverted color when pushed back over the bar.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条，带上线标签<br/>
 * 
 */
public class ProgressBar extends View {
    /**
     * Edge codes for divideRect, telling which side of the rectangle the strip of the given length
     * is cut from.
     */
    private static final int TOP = 0;
    private static final int RIGHT = 1;
    private static final int BOTTOM = 2;
    private static final int LEFT = 3;
    

    /** 像素密度 */
    private final float scale;

    

    /** 进度条颜色 */
    private int color;

    /** 已订阅区域画笔 */
    private Paint paint = new Paint();

    /**
     * Reset and reconfigured on every draw, so settings never carry over between frames.
     */
    private TextPaint textPaint = new TextPaint();

    /**
     * Whole view bounds, rebuilt in layout() on each draw from the current width and height.
     */
    private RectF viewRect;

    /** 标签区域的位置和区域 */
    private RectF categoryRect;

    /** 已选区域的位置和区域 */
    private RectF upRect;

    /** 进度条的位置和区域 */
    private RectF progressRect;

    /** 上限的位置和区域 */
    private RectF limitRect;

    /** 当前任务量 */
    private float length = 0;

    /** 上限 */
    private float limit = 0;

    /** 比例尺 */
    private float maxLength = 0;

    

    /** 进度条透明值 */
    private int alpha = 0;

    

    /**
     * 构造方法
     * 
     * @param context
     * @param attrs
     */
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取像素比率
        scale = getResources().getDisplayMetrics().density;

        // 初始化矩形区域
        viewRect = new RectF();
        categoryRect = new RectF();
        upRect = new RectF();
        progressRect = new RectF();
        limitRect = new RectF();

        // 初始化参数
        setLengthAndLimit(10f, 8f, 1);
    }

    /**
     * 设置最新的订阅长度和上限并重绘
     * 
     * @param length
     * @param limit
     */
    public void setLengthAndLimit(float length, float limit, int color) {
        this.length = length;
        // Worked scale: length 10 and limit 8 give maxLength = 10 * 100 / 90 ≈ 11.11, so the
        // larger value fills 90% of the width and the limit takes 8 / 11.11 = 72%.
        this.limit = limit;

        // 取长度和上限中较大者的 100/90 作为比例尺
        maxLength = ((this.length > this.limit ? this.length : this.limit) * 100) / 90;

        alpha *= 255;

        // 重绘
        invalidate();

        // 颜色赋值
        this.color = color;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {

        // 布局
        layout();

        // 绘制上限条
        drawLimitRect(canvas, alpha);

        // 绘制标签条
        drawCategoryRect(canvas);

    }

    /**
     * 布局
     */
    private void layout() {
        // 获得最大化的矩形区域
        viewRect.set(0, 0, getWidth(), getHeight());

        // 获得底部的标签区域
        divideRect(viewRect, BOTTOM, 0 * scale, categoryRect, progressRect);

        // 获得上部的进度条区域
        divideRect(progressRect, TOP, 0 * scale, upRect, progressRect);

        // 上限坐标预设成和已选一样
        limitRect.set(progressRect);

        // 上限的位置，在已订阅的基础上坐标按的比例向右侧移动，其比例为上限值和比例尺的比例
        float limitLength = 0;
        // Both values zero give maxLength 0; this guard avoids a float division that would yield
        // NaN and an undrawable rectangle.
        if (maxLength == 0) {
            limitLength = 0;
        } else {
            // With a 500 px wide view and the values above, limitLength = 0.72 * 500 = 360 px.
            limitLength = (limit / maxLength) * limitRect.width();
        }
        // limitRect is both source and target here; RectF.set receives its arguments already
        // computed, so reading and overwriting the same object is fine.
        divideRect(limitRect, LEFT, limitLength, limitRect, null);
    }

    /**
     * 绘制标签条
     * 
     * @param canvas
     */
    private void drawCategoryRect(Canvas canvas) {
        // 字体大小(单位:dp)
        int fontSize = 12;
        // Casting truncates toward zero, so a limit of 8.7 is labelled " 8".
        int show_limit = (int) limit;
        String string_shou = " " + show_limit;

        // 重置文字画笔
        textPaint.reset();

        // 设置为抗锯齿
        textPaint.setAntiAlias(true);

        // 设置文字大小(单位:dp)
        textPaint.setTextSize(fontSize * scale);

        // 字体颜色
        textPaint.setColor(color);

        // 获取文字宽度
        float textWidth = textPaint.measureText(string_shou);

        // 文字左侧位置
        float textLeft = 0;

        // 文字绘制的位置
        float textLeftPosition = 0;
        // Uses the same ratio as layout(), so the text starts where the filled bar ends.
        if (maxLength == 0) {
            textLeft = 0;
        } else {
            textLeft = (limit / maxLength) * categoryRect.width();

        }

        // Only a negative limit can make the ratio negative; the text is pinned to the left edge.
        if (textLeft < 0) {
            // 超出最左侧边缘
            textLeft = 0;
        }
        // When the text would overflow the right edge it is pulled back inside; XOR with
        // 0x00FFFFFF inverts the RGB bits and keeps the alpha byte, so the text contrasts with the
        // bar it now overlaps.
        if (textLeft + textWidth > categoryRect.width()) {
            // 超出最右侧边缘
            textLeft = categoryRect.width() - textWidth;
            // 文字移到进度条上，使用反色以便可见
            textPaint.setColor(color ^ 0x00FFFFFF);
        }

        textLeftPosition = textLeft;

        // 绘制文字(上限)
        canvas.drawText(string_shou, limitRect.left + textLeftPosition, limitRect.top + (fontSize * scale), textPaint);
    }

    

    /**
     * 绘制上限条
     * 
     * @param canvas
     * @param alpha
     */
    private void drawLimitRect(Canvas canvas, int alpha) {
        // 重置已选画笔
        paint.reset();

        // 设置颜色
        paint.setColor(color);

        // 绘制上限
        canvas.drawRect(limitRect, paint);
    }

    /**
     * 把矩形区域分割成两个
     * 
     * @param rect 原始矩形区域
     * @param edge 分割的方向
     * @param length 分割的长度
     * @param aRect 分割出后的A区域（主要），一般是上侧或左侧
     * @param bRect 分割出后的B区域（次要），一般是下侧或右侧
     */
    private void divideRect(RectF rect, int edge, float length, RectF aRect, RectF bRect) {
        // aRect receives a strip of the given length along the chosen edge and bRect the rest;
        // either may be null to skip it, and an unknown edge leaves both unchanged.
        switch (edge) {
            case TOP:
                // 从顶部分割
                if (aRect != null) {
                    // aRect is filled before bRect, so when bRect is the same object as rect (as
                    // in layout()) the strip is still computed from the original bounds.
                    aRect.set(rect.left, rect.top, rect.left + rect.width(), rect.top + length);
                }

                if (bRect != null) {
                    bRect.set(rect.left, rect.top + length, rect.left + rect.width(), rect.top + rect.height());
                }
                break;

            case RIGHT:
                // 从右侧分割
                if (aRect != null) {
                    // The right strip starts length pixels before the right edge.
                    aRect.set(rect.left + rect.width() - length, rect.top, rect.left + rect.width(), rect.top
                            + rect.height());
                }

                if (bRect != null) {
                    bRect.set(rect.left, rect.top, rect.left + rect.width() - length, rect.top + rect.height());
                }
                break;

            case BOTTOM:
                // 从底部分割
                if (aRect != null) {
                    // The bottom strip spans the last length pixels of the height.
                    aRect.set(rect.left, rect.top + rect.height() - length, rect.left + rect.width(), rect.top
                            + rect.height());
                }

                if (bRect != null) {
                    bRect.set(rect.left, rect.top, rect.left + rect.width(), rect.top + rect.height() - length);
                }
                break;

            case LEFT:
                // 从左侧分割
                if (aRect != null) {
                    // The left strip ends length pixels after the left edge; this is the cut that
                    // sizes the limit bar.
                    aRect.set(rect.left, rect.top, rect.left + length, rect.top + rect.height());
                }

                if (bRect != null) {
                    bRect.set(rect.left + length, rect.top, rect.left + rect.width(), rect.top + rect.height());
                }
                break;

            default:
        }
    }
}

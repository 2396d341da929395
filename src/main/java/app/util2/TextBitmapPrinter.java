/*
 * Renders lines of text and images onto a tall white bitmap, then crops it to the height actually
 * used. setWidth must come first to create the bitmap, canvas and paint, and applyStyle then sets
 * the paint for following drawText calls. Drawing advances the shared cursorY, contentHeight keeps
 * the lowest point reached, and getBitmap cuts the canvas there.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextBitmapPrinter {
    public Paint paint;
    public Bitmap bitmap;
    public Canvas canvas;
    public int width;
    public float cursorY;    //下一次画线的位置
    public float contentHeight = 0;  //画布上内容的高度

    public boolean autoWrap = true; //换行就换行，不换行就不换行。如果自动换行该参数设为true
    public boolean wrapAtSymbol;
    public String wrapSymbol = " ";//文本分割符
    public boolean alignRight = false; //默认居左

    //打印图片
    public void drawImage(int cursorX, float cursorY, Bitmap image) {
        canvas.drawBitmap(image, cursorX, cursorY, null);
        this.cursorY += image.getHeight();
        if (contentHeight < this.cursorY) contentHeight = this.cursorY;
    }

    //打印文字
    public void drawText(int startX, int startY, String content) {
        cursorY += getLineHeight();  //移向下一条打印线
        int lineWidth = width - startX;   //版心宽度
        float textWidth = measureText(content);

        if (autoWrap) {
            int index;
            // findBreakIndex gives the longest prefix that fits; once the rest is empty it returns
            // 0 and the loop ends, as it also does when not even one character fits.
            while ((index = findBreakIndex(content, lineWidth)) > 0 && textWidth > 0) {//逐行打印剩余内容
                String lineLeft = content.substring(0, index); //换行
                if (alignRight) {
                    float rightStart = startX + (lineWidth - measureText(lineLeft));
                    canvas.drawText(lineLeft, rightStart, startY, paint);  //需要居右打印
                } else {
                    canvas.drawText(lineLeft, startX, startY, paint);
                }
                content = content.substring(index, content.length());
                textWidth -= measureText(lineLeft); //消化掉已打印这一行的长度
                // startY is the baseline passed to canvas.drawText, and cursorY follows it line by
                // line.
                cursorY = startY += getLineHeight(); //下一行画在下一条线上
            }
            // Undoes the last advance so cursorY sits on the final drawn baseline; for empty
            // content this cancels the increment made on entry.
            cursorY -= getLineHeight();
        } else {
            if (alignRight) {
                float rightStart = startX + (lineWidth - textWidth);
                canvas.drawText(content, rightStart, startY, paint);  //需要居右打印
            } else {
                canvas.drawText(content, startX, startY, paint);
            }
        }

        float bottom = cursorY + paint.getFontMetrics().descent; //含下沿，避免底部文字被截
        if (contentHeight < bottom) contentHeight = bottom;
    }

    /**
     * The height is contentHeight truncated to int; it must be positive and no more than the
     * 5×width canvas for createBitmap to succeed.
     */
    public Bitmap getBitmap() {
        return Bitmap.createBitmap(bitmap, 0, 0, width, getContentHeight());
    }

    public final float getLineHeight() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Ascent is negative, so ascent -28.1 and descent 7.4 give 35.5, rounded up to 36.
        return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    public int getContentHeight() {
        return (int) contentHeight;
    }

    public float measureText(String content) {
        return paint.measureText(content);
    }

    public final int findBreakIndex(String content, int width) {
        float textWidth = measureText(content);
        while (textWidth > 0 && textWidth > width) {  //在宽度范围内找到一个分割位置
            // Estimates the cut in proportion to width, e.g. 40 characters measuring 800 px on a
            // 400 px line try index 20, then remeasure and shrink again if needed.
            int index = (int) (content.length() * width / textWidth);
            content = content.substring(0, index);
            textWidth = measureText(content);
            if (textWidth <= width) {
                // With wrapAtSymbol on, the break moves back to the last separator, which then
                // starts the next line.
                return wrapAtSymbol && content.lastIndexOf(wrapSymbol) > 0 ? content.lastIndexOf(wrapSymbol) : index;
            }
        }
        return content.length();
    }

    public void setWidth(int width) {
        this.width = width;
        initBitmap(width);
        initPaint();
    }

    public void initBitmap(int width) {
        // The canvas is five times as tall as it is wide; anything drawn below that is lost.
        bitmap = Bitmap.createBitmap(width, width * 5, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
    }

    public void applyStyle(TextStyle style) {
        if (style.typeface != null) {
            try {
                paint.setTypeface(style.typeface);
            } catch (Exception e) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }

        if (style.bold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }

        if (style.italic) {
            paint.setTextSkewX(-0.5f);
        } else {
            paint.setTextSkewX(0);
        }

        if (style.underline) {
            paint.setUnderlineText(true);
        } else {
            paint.setUnderlineText(false);
        }

        if (style.strikeThrough) {
            paint.setStrikeThruText(true);
        } else {
            paint.setStrikeThruText(false);
        }

        paint.setTextSize(style.size);
    }
}

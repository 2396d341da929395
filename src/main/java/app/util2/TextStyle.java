/*
 * Holder for the text attributes that TextBitmapPrinter.applyStyle copies onto its paint; setStyle
 * replaces all six at once, and a null typeface means the default.
 */
package app.util2;

import android.graphics.Typeface;

public class TextStyle {
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeThrough;
    public int size;
    public Typeface typeface;

    public void setStyle(boolean bold, boolean italic, boolean underline, boolean strikeThrough, int size, Typeface typeface) {
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strikeThrough = strikeThrough;
        this.size = size;
        this.typeface = typeface;
    }
}

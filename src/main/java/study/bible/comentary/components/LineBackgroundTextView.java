/*
 * Paints a translucent black rectangle behind each laid-out line and then draws the text on top,
 * so every line gets its own background band. Each band comes from the Layout's line bounds,
 * padded sideways.
 */
package study.bible.comentary.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {
    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect rect;
            Paint paint;
            // Each band reaches 10 pixels past the line's left and right edges.
            int shift = 10;
            rect = new Rect();
            paint = new Paint();
            paint.setColor(0xFF000000);
            // An alpha of 200 out of 255 replaces the opaque alpha of the colour, so the bands
            // stay slightly see-through.
            paint.setAlpha(200);
            // i advances inside the bottom calculation; the last line gets no extra spacing
            for (int i = 0; i < lineCount; ) {
                rect.top = getLayout().getLineTop(i);
                rect.left = (int) (getLayout().getLineLeft(i) - shift);
                rect.right = (int) getLayout().getLineRight(i) + shift;
                // Subtracting spacingAdd leaves a gap between adjacent bands; with spacingAdd 8, a
                // line whose bottom is 60 gets a band ending at 52.
                rect.bottom = (int) (getLayout().getLineBottom(i) - (++i == lineCount ? 0 : getLayout().getSpacingAdd()));
                canvas.drawRect(rect, paint);
            }
        }
        // Render the text w/ its drawables and such
        super.draw(canvas);
    }
}

/*
 * Draws text justified on both edges. From API 26 the platform's inter-word justification does the
 * work and the view draws as a normal TextView. Below API 26, onDraw takes over: it draws each
 * laid-out line word by word, with equal gaps worked out from the measured width. Line breaks
 * always come from the TextView's own layout.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines fill the whole width: the space left on each line is spread between its
 * words. The last line of each paragraph stays left-aligned.
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        super(context);
        init();
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * JUSTIFICATION_MODE_INTER_WORD exists only from API 26, so older devices skip this and rely
     * on the custom drawing in onDraw.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= 26) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout there are no lines to walk, so default drawing is used then as
        // well.
        if (Build.VERSION.SDK_INT >= 26 || layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        // This is the width the text may fill, between the compound paddings on the left and
        // right.
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            String line = text.subSequence(start, end).toString();
            float y = layout.getLineBaseline(i) + getCompoundPaddingTop();
            float x = getCompoundPaddingLeft();
            // The last line of the view, and any line that ends in a newline, closes a paragraph
            // and stays left-aligned.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String trimmed = line.replaceAll("\\s+$", "");
            // Splitting is on single spaces, so two spaces in a row give an empty word that still
            // takes up a gap.
            String[] words = trimmed.split(" ");
            if (lastOfParagraph || words.length < 2) {
                canvas.drawText(trimmed, x, y, paint);
                continue;
            }
            // The free width is shared evenly between the words. For example, a width of 300 with
            // words that measure 240 when joined, across 4 words, gives 3 gaps of 20.
            float gap = (width - paint.measureText(trimmed.replace(" ", ""))) / (words.length - 1);
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}

/*
 * Checks that SpanfixTextView, when measuring text whose replacement span throws
 * IndexOutOfBoundsException, pads the text in front until the measure succeeds. The test span
 * starts at index 0 and throws unless a space precedes it, so one leading space must be enough.
 */
package com.sytario.android.lang.ebbc.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpanfixTextViewTest {

    /** Fails to measure, as some platforms do, unless a space stands before it. */
    static class NeedsSpaceBefore extends ReplacementSpan {
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The start == 0 test comes first so that charAt(start - 1) is never read at -1.
            if (start == 0 || text.charAt(start - 1) != ' ') {
                throw new IndexOutOfBoundsException("no space before " + start);
            }
            // Each covered character is 10 px wide: after padding, "word" spans 1 to 5 and
            // measures 40.
            return 10 * (end - start);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }
    }

    @Test
    public void spanAtTheStartIsPaddedUntilItMeasures() {
        SpanfixTextView view = new SpanfixTextView(RuntimeEnvironment.getApplication());
        SpannableString text = new SpannableString("word rest");
        text.setSpan(new NeedsSpaceBefore(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setLayoutParams(new ViewGroup.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(text);
        // The exact width of 500 and unspecified height let the height come from the laid-out text
        // alone.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Exactly one space is added, and the rest of the text is unchanged.
        assertEquals(" word rest", view.getText().toString());
        assertTrue(view.getMeasuredHeight() > 0);
    }
}

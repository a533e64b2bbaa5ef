/*
 * Recovers from an IndexOutOfBoundsException thrown while measuring styled text. onMeasure tries
 * the normal measurement first. On failure it copies the text and pads spans with spaces until a
 * measurement succeeds. It then removes each added space again wherever the text still measures,
 * keeping only the padding that is needed. If no padding helps, the text is measured with all
 * styling stripped. Each attempt calls setText, so the view ends up showing the last text
 * measured.
 */
package com.sytario.android.lang.ebbc.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fix TextView to work with spans
 */
public class SpanfixTextView extends TextView {
    
    private static final String TAG = SpanfixTextView.class.getSimpleName();
    
    public SpanfixTextView(Context context) {
        super(context);
    }
    
    public SpanfixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanfixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private void measureWithSpanFix(int widthSpec, int heightSpec) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            // The copy is what gets edited, so the text already set on the view is not changed in
            // place.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            fixAndMeasure(spannable, widthSpec, heightSpec);
        } else {
            measurePlain(widthSpec, heightSpec);
        }
    }
    
    private void fixSpans(int widthSpec, int heightSpec,
            SpannableStringBuilder spannable, SpanFixResult result) {
        // Each space added after a span is removed and the text measured again; if that fails, the
        // space is put back at the same spot.
        for (Object o : result.endSpans) {
            int spanEnd = spannable.getSpanEnd(o);
            spannable.delete(spanEnd, spanEnd + 1);
            try {
                measureText(spannable, widthSpec, heightSpec);
            } catch (IndexOutOfBoundsException e) {
                spannable.insert(spanEnd, " ");
            }
        }
        // redo ends true when the last start-span removal failed or there were no start spans,
        // since the last text measured then differs from the kept padding. The final setText and
        // measure bring the view in line with it.
        boolean redo = true;
        for (Object o : result.startSpans) {
            int spanStart = spannable.getSpanStart(o);
            // The added space sits just before the span start, so it is deleted at spanStart - 1
            // and reinserted there on failure.
            spannable.delete(spanStart - 1, spanStart);
            try {
                measureText(spannable, widthSpec, heightSpec);
                redo = false;
            } catch (IndexOutOfBoundsException e) {
                redo = true;
                spannable.insert(spanStart - 1, " ");
            }
        }
        if (redo) {
            setText(spannable);
            super.onMeasure(widthSpec, heightSpec);
        }
    }
    
    private void fixAndMeasure(SpannableStringBuilder spannable, int widthSpec, int heightSpec) {
        SpanFixResult criticalSpans = computeSpanPadding(spannable, widthSpec, heightSpec);
        if (criticalSpans.hasSpans) {
            fixSpans(widthSpec, heightSpec, spannable, criticalSpans);
        } else {
            measurePlain(widthSpec, heightSpec);
        }
    }
    
    /**
     * Measures through TextView's onMeasure, so a failure reaches the caller's catch instead of
     * starting the span fix again.
     */
    private void measureText(CharSequence text, int widthSpec, int heightSpec) {
        setText(text);
        super.onMeasure(widthSpec, heightSpec);
    }
    
    /**
     * Before the first or past the last character counts as no space.
     */
    private boolean isNotSpaceAt(CharSequence text, int pos) {
        return pos < 0 || pos >= text.length() || text.charAt(pos) != ' ';
    }
    
    private SpanFixResult computeSpanPadding(SpannableStringBuilder spannable, int widthSpec, int heightSpec) {
        // Spans are visited in the order getSpans returns them. Padding stops at the first span
        // after which measurement works, so later spans are left as they are.
        Object[] spans = spannable.getSpans(0, spannable.length(), Object.class);
        List<Object> startSpans = new ArrayList<Object>(spans.length);
        List<Object> endSpans = new ArrayList<Object>(spans.length);
        for (Object o : spans) {
            int spanStart = spannable.getSpanStart(o);
            // A space is added only where none exists. For 'ab' with a span on 'b', a space goes
            // between 'a' and 'b' and another after 'b', and both lists hold that span.
            if (isNotSpaceAt(spannable, spanStart - 1)) {
                spannable.insert(spanStart, " ");
                startSpans.add(o);
            }
            int spanEnd = spannable.getSpanEnd(o);
            if (isNotSpaceAt(spannable, spanEnd)) {
                spannable.insert(spanEnd, " ");
                endSpans.add(o);
            }
            try {
                measureText(spannable, widthSpec, heightSpec);
                return SpanFixResult.of(startSpans, endSpans);
            } catch (IndexOutOfBoundsException e) {
                /* measurement fails if there still more complex edge cases */
            }
        }
        return SpanFixResult.none();
    }
    
    private void measurePlain(int widthSpec, int heightSpec) {
        // toString drops every span; this is the last resort when padding did not make measurement
        // work.
        CharSequence text = getText().toString();
        measureText(text, widthSpec, heightSpec);
    }
    
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        try {
            // Ordinary text needs only this call; the fix runs only after it throws.
            super.onMeasure(widthSpec, heightSpec);
        } catch (IndexOutOfBoundsException e) {
            measureWithSpanFix(widthSpec, heightSpec);
        }
    }
}

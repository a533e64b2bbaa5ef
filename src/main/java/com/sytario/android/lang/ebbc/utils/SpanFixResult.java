/*
 * Outcome of padding spans in SpanfixTextView. hasSpans is true only when measuring succeeded
 * after padding; the lists then name the spans that got a space before their start or after their
 * end. none() leaves both lists null, so check hasSpans first.
 */
package com.sytario.android.lang.ebbc.utils;

import java.util.List;

/**
 * Result from trying to fix text length with spans
 */
class SpanFixResult {
    
    public final boolean hasSpans;
    public final List<Object> startSpans;
    public final List<Object> endSpans;
    
    private SpanFixResult(boolean hasSpans, List<Object> startSpans, List<Object> endSpans) {
        this.hasSpans = hasSpans;
        this.startSpans = startSpans;
        this.endSpans = endSpans;
    }
    
    public static SpanFixResult none() {
        return new SpanFixResult(false, null, null);
    }
    
    public static SpanFixResult of(List<Object> startSpans, List<Object> endSpans) {
        return new SpanFixResult(true, startSpans, endSpans);
    }
}

package dalnovex.xiaoli.jiarebang.utils;

import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.Comparator;

/** Turns edited (spanned) text into the plain string that is sent to the server. */
public class Spanned2String {

    /**
     * The text as a plain string; an image span (e.g. an emoticon picture) is replaced by its
     * source text. A null text gives "".
     */
    public static String parse(Spanned spanned) {
        if (spanned == null) {
            return "";
        }
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        if (spans.length == 0) {
            return spanned.toString();
        }
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return spanned.getSpanStart(a) - spanned.getSpanStart(b);
            }
        });
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (ImageSpan span : spans) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            if (start < from) {
                continue;
            }
            sb.append(spanned, from, start);
            String source = span.getSource();
            sb.append(source != null ? source : spanned.subSequence(start, end));
            from = end;
        }
        sb.append(spanned, from, spanned.length());
        return sb.toString();
    }
}

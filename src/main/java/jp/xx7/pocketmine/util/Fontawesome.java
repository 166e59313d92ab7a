/*
 * Builds one-character spans that draw a Font Awesome glyph in any text view, mixed with text in
 * other fonts. The typeface is read from the asset once and shared by every span made afterwards.
 */
package jp.xx7.pocketmine.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class Fontawesome {

    private static Typeface typeface;

    /**
     * One icon glyph, such as 0xF00C for the check mark, drawn in the Font Awesome typeface.
     */
    public static CharSequence getIcon(Context context, int code) {
        // Loaded on the first call and kept in the static field for every later call.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        }
        // Character.toChars gives a surrogate pair for code points above 0xFFFF, so the span uses
        // icon.length(), which can be 2.
        SpannableString icon = new SpannableString(new String(Character.toChars(code)));
        // The typeface is set both for measuring and for drawing, so the glyph's width and its
        // drawing agree; text outside the span keeps its own font.
        icon.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, icon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return icon;
    }
}

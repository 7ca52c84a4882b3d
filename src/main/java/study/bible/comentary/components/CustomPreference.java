/*
 * Preference subclass that adds no behaviour of its own; its three constructors only forward to
 * androidx Preference, so it can be inflated from XML with or without a style attribute.
 */
package study.bible.comentary.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreference extends Preference {
    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

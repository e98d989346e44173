package com.brilaria.xutil;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The main screen's toolbar (id 2131296929); the fragments set their titles on it.
 */
public class XToolbar extends Toolbar {
    public XToolbar(Context context) {
        super(context);
    }

    public XToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package app.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import k0.M_2;

public final class ScaledLayoutManager extends LinearLayoutManager {
    public final int mode;
    public final SpeedPanel fragment;

    public ScaledLayoutManager(SpeedPanel fragment, int mode) {
        super(1);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final M_2 r() {
        switch(mode) {
            case 0: {
                M_2 params = super.r();
                params.height = Math.round(((float)fragment.askList.getHeight()) / 8.0f);
                return params;
            }
            default: {
                M_2 params = super.r();
                params.height = Math.round(((float)fragment.bidList.getHeight()) / 14.0f);
                return params;
            }
        }
    }

    @Override
    public final M_2 s(Context context, AttributeSet attributeSet) {
        switch(mode) {
            case 0: {
                M_2 params = new M_2(context, attributeSet);
                params.height = Math.round(((float)fragment.askList.getHeight()) / 8.0f);
                return params;
            }
            default: {
                M_2 params = new M_2(context, attributeSet);
                params.height = Math.round(((float)fragment.bidList.getHeight()) / 14.0f);
                return params;
            }
        }
    }
}

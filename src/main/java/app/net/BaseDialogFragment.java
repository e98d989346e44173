/*
 * Base dialog fragment that pins the font scale at 1.0 when it attaches and reports how it closed
 * to an optional DialogDismissListener. A cancel reports false; because dispatchDismiss is public,
 * other outcomes can be reported with true.
 */
package app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    public DialogDismissListener listener = null;

    /**
     * Does nothing when no listener is set.
     */
    public final void dispatchDismiss(boolean success) {
        DialogDismissListener dialogDismissListener = this.listener;
        if (dialogDismissListener != null) {
            dialogDismissListener.onDialogDismiss(this, success);
        }
    }

    public final Drawable getDrawableCompat(int i) {
        Resources resources = getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, i, null);
        return drawable;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        // Cancelling reports failure to the listener before dismiss() runs.
        dispatchDismiss(false);
        dismiss();
    }

    /**
     * Returns no view, so DialogFragment shows only its dialog unless a subclass supplies a view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final void onAttach(Context context) {
        // The same font-scale pin as BaseActivity.attachBaseContext, applied to the context the
        // fragment attaches with.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            context = context.createConfigurationContext(configuration);
        }
        super.onAttach(context);
    }
}

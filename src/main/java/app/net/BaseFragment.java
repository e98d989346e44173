/*
 * Base fragment that pins the font scale at 1.0, tracks whether its view is alive, and reaches its
 * host BaseActivity for alerts and the toolbar title. The view flags are set in onCreateView and
 * onDestroyView, so a subclass that overrides onCreateView must call super for isViewActive to
 * work.
 */
package app.net;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.xutil.XToolbar;

public class BaseFragment extends Fragment {
    /**
     * isViewActive is true only between onCreateView and onDestroyView().
     */
    public boolean viewCreated = false;
    /**
     * Set in onDestroyView and reset by the next onCreateView, so a fragment whose view is
     * recreated becomes active again.
     */
    public boolean viewDestroyed = false;
    public CharSequence title = null;

    public final int getColorRes(int colorResId) {
        Resources resources = getResources();
        return ResourcesCompat.getColor(resources, colorResId, null);
    }

    public final Drawable getDrawableRes(int i) {
        Resources resources = getResources();
        return ResourcesCompat.getDrawable(resources, i, null);
    }

    /**
     * Null when the fragment is detached or its host is not a BaseActivity.
     */
    public final BaseActivity getBaseActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseActivity) {
            return (BaseActivity) fragmentActivity;
        }
        return null;
    }

    public final boolean isViewActive() {
        return this.viewCreated && !this.viewDestroyed;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.viewCreated = true;
        this.viewDestroyed = false;
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.viewDestroyed = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Needs a BaseActivity host, since getBaseActivity returns null otherwise; the alert uses the
     * activity's default title.
     */
    public final void showMessage(String msg) {
        getBaseActivity().showAlertDialog(null, msg);
    }

    /**
     * A non-null title is remembered. Null re-applies the remembered title, or an empty one if
     * none was set; for example, setTitle("Orders") then setTitle(null) shows "Orders" again.
     * Nothing happens without an activity, or when the activity has no toolbar with that id.
     */
    public final void setTitle(CharSequence titleVal) {
        if (titleVal == null) {
            titleVal = this.title;
        } else {
            this.title = titleVal;
        }
        if (titleVal == null) {
            titleVal = "";
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        XToolbar toolbar = (XToolbar) activity.findViewById(2131296929);
        if (toolbar == null) {
            return;
        }
        toolbar.setTitle(titleVal);
    }

    @Override
    public final void onAttach(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            context = context.createConfigurationContext(configuration);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

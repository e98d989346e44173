/*
 * Builds a settings screen that shows up to two banner lines and a two-page, non-swipeable
 * ViewPager2 switched by two tab buttons. onCreateView reads each banner's enable flag, color and
 * text from ConnectionManager environment values. It fills the pager with a password page and an
 * account settings page, wires the buttons and shows MainActivity's main menu. onClick then moves
 * the pager and keeps exactly one tab button selected, and onStart sets the title.
 */
package com.brilaria.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brilaria.ui.MainActivity;

import app.trade.decor.FragmentItemAdapter;
import app.net.AppUtils;
import app.net.BaseFragment;
import app.connection.ConnectionManager;

import app.model.EnvKey;

import app.util.TimeUtils;

import settings.PasswordFragment;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
/**
 * Set in onCreateView; onClick uses this and both tab buttons, so it relies on the view having
 * been created first.
 */
public ViewPager2 pager = null;
public FragmentItemAdapter pagerAdapter = null;

public TextView banner2Text;
public Button passwordTabButton;
public TextView bannerText;
public Button accountTabButton;

    @Override
    public final void onStart() {
        super.onStart();

        setTitle(getString(2131886486));
    }

    @Override
    public final void onClick(View v) {
        AppUtils.disableTemporarily(v);

        int id = v.getId();
        // Page index and selection follow the button. The first id shows page 0 with the password
        // button selected, the second shows page 1 with the account button selected, and any other
        // id changes nothing.
        if(id == 2131296413){
            pager.setCurrentItem(0);
            passwordTabButton.setSelected(true);
            accountTabButton.setSelected(false);


        }else if(id == 2131296414){
            pager.setCurrentItem(1);
            passwordTabButton.setSelected(false);
            accountTabButton.setSelected(true);

        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(2131492933, container, false);



        String banner_str;
        String color_str;

        bannerText = (TextView) view.findViewById(2131296952);

        boolean status = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_ENABLE));

        color_str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_COLOR);
        int banner_color = 0xFF000000;
        // ORing with 0xFF000000 forces full alpha: "16711680" (0xFF0000) becomes opaque
        // 0xFFFF0000. The value is parsed as decimal, so a null or hex string like "#FF0000" fails
        // and leaves opaque black.
        try {
            banner_color = 0xFF000000 | Integer.parseInt(color_str);
        }catch(Exception e2){}

        banner_str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER_STRING);


        banner2Text = (TextView) view.findViewById(2131296953);

        boolean status2 = TimeUtils.parseBoolean(ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_ENABLE));

        color_str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_COLOR);
        // Same rule as the first banner's color: a decimal value ORed with full alpha, or opaque
        // black when parsing fails.
        int banner2_color = 0xFF000000;
        try {
            banner2_color = 0xFF000000 | Integer.parseInt(color_str);
        }catch(Exception e2){}

        String banner2_str = ConnectionManager.getInstance().getEnvValue(EnvKey.ENV_MAIN_BANNER2_STRING);

        // A disabled first banner keeps whatever visibility the layout gives it, while a disabled
        // second banner is set INVISIBLE, which still takes up its space.
        if(status) {
            bannerText.setVisibility(View.VISIBLE);
            bannerText.setTextColor(banner_color);
            bannerText.setText(banner_str);
        }

        if(status2){
            banner2Text.setVisibility(View.VISIBLE);
            banner2Text.setTextColor(banner2_color);
            banner2Text.setText(banner2_str);
        }else{
            banner2Text.setVisibility(View.INVISIBLE);
        }


        pager = (ViewPager2)view.findViewById(2131297118);
        // Swiping is off, so the page only changes through onClick.
        pager.setUserInputEnabled(false);
            if (pager != null) {
                pagerAdapter = new FragmentItemAdapter(this);

                // tab title strings are looked up but not handed to the adapter
                PasswordFragment passwordPage = new PasswordFragment();
                getString(2131886263);
                // The order of addFragment sets the page index: password is page 0, account settings
                // page 1, matching the indices in onClick.
                pagerAdapter.addFragment(passwordPage);


                // Fully qualified because this page class has the same simple name as the
                // enclosing fragment.
                settings.SettingsFragment accountPage = new settings.SettingsFragment();
                getString(2131886429);
                pagerAdapter.addFragment(accountPage);


                pager.setAdapter(pagerAdapter);
                // With the limit equal to the page count, both pages stay created while off
                // screen.
                pager.setOffscreenPageLimit(pagerAdapter.items.size());
            }


        passwordTabButton= (Button) view.findViewById(2131296413);
        passwordTabButton.setOnClickListener(this);
        accountTabButton = (Button) view.findViewById(2131296414);
        accountTabButton.setOnClickListener(this);

        // Matches the pager's initial page 0; the account button starts unselected.
        passwordTabButton.setSelected(true);

        MainActivity activity = (MainActivity)getActivity();
        if(activity != null) {
            // The speed screen hides this menu, so this screen turns it back on.
            activity.setMainMenuVisible(true);
        }


        return view;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Hosts a pager with two AmountInputFragment pages, index 0 and 1, which only the two tab buttons
 * can switch because swiping is off. Each page gets its own main-looper Handler, with a
 * MessageDispatcher id of 9 for the first page and 10 for the second. When the fragment detaches
 * while connected, it compares the current server name with the first ten configured names,
 * decoding them in place once. For a server not in that list, it sends a banking window warning
 * request, at most once per ConnectionManager as tracked by its activationSent flag.
 */
package com.brilaria.ui.banking;

import codec.StringDecoder;

import app.config.ServerConfig;

import app.connection.ConnectionManager;
import app.connection.ConnectionStates;

import app.trade.decor.FragmentItemAdapter;

import app.deposit.AmountInputFragment;

import app.dispatch.MessageDispatcher;

import app.io.RequestWriter;

import app.common.AppLog;

import app.net.AppUtils;

import app.net.BaseFragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import com.brilaria.R;
import com.brilaria.ui.MainActivity;

public class BankingRequestMainFragment extends BaseFragment implements View.OnClickListener {
    public Button firstTab;
    public Button secondTab;
    public ViewPager2 pager = null;
    public FragmentItemAdapter pagerAdapter = null;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(
                R.layout.banking_request_main_fragment, container, false
        );

        pager = (ViewPager2) view.findViewById(R.id.pager);
        // Swiping is disabled, so onClick's tab buttons are the only way to change page.
        pager.setUserInputEnabled(false);
        if(pager != null) {
            pagerAdapter = new FragmentItemAdapter(this);
            // The constructor argument is the page index: 0 here and 1 for the second page,
            // matching the positions onClick selects.
            AmountInputFragment depositPage = new AmountInputFragment(0);
            // Main-looper handler for the first page, with dispatcher id 9; the second page uses
            // 10.
            depositPage.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(9, depositPage));
            getString(2131886263);
            pagerAdapter.addFragment(depositPage);
            AmountInputFragment withdrawPage = new AmountInputFragment(1);
            withdrawPage.handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(10, withdrawPage));
            getString(2131886429);
            pagerAdapter.addFragment(withdrawPage);
            pager.setAdapter(pagerAdapter);
            // Keeps every page, two here, alive offscreen, so switching tabs does not recreate
            // either page.
            pager.setOffscreenPageLimit(pagerAdapter.items.size());
        }
        firstTab = view.findViewById(R.id.button_first);
        firstTab.setOnClickListener(this);
        secondTab = view.findViewById(R.id.button_second);
        secondTab.setOnClickListener(this);

        // The first tab starts selected, matching the pager's initial page 0.
        firstTab.setSelected(true);

        MainActivity mainActivity = (MainActivity)getActivity();
        if(mainActivity != null)
            mainActivity.setMainMenuVisible(true);
        return view;
    }

    @Override
    public final void onDetach() {
        ConnectionManager manager = ConnectionManager.getInstance();
        // Requests activation once when connected to a server that is not in the known list
        check: {
            // Any exception is caught and logged and detaching continues, including an index error
            // if serverNames has fewer than ten entries.
            try {
                if (manager.isConnected()) {
                    String name = ConnectionStates.serverName;
                    if (name != null && name.length() != 0) {
                        String current = ConnectionStates.serverName;
                        boolean encoded = ServerConfig.namesEncoded;
                        String[] names = ServerConfig.serverNames;
                        int i = 0;
                        // Decoding runs once. Decoded names replace the entries in the shared
                        // serverNames array and the flag is cleared, so later detaches compare
                        // against the decoded names. An entry that decodes to null or empty keeps
                        // its old value.
                        if (encoded) {
                            for (int j = 0; j < 10; j++) {
                                String decoded = StringDecoder.decode(names[j]);
                                if (decoded != null && decoded.length() > 0) {
                                    names[j] = decoded;
                                }
                            }
                            ServerConfig.namesEncoded = false;
                        }
                        if (current != null && current.length() != 0) {
                            for (; i < 10; i++) {
                                // A match leaves the whole labeled block, so a listed server never
                                // triggers the request.
                                if (current.equals(names[i])) {
                                    break check;
                                }
                            }
                        }
                        // Nothing is sent once the manager reports activated. Setting
                        // activationSent after sending keeps later detaches from sending again.
                        if (!manager.activated && !manager.activationSent) {
                            RequestWriter writer = new RequestWriter();
                            writer.sendBankingWindowWarning();
                            manager.sendRequest(writer);
                            manager.activationSent = true;
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.log(manager, e);
            }
        }
        // super.onDetach runs after the check, whether it sent a request, matched a listed name or
        // failed.
        super.onDetach();
    }

    @Override
    public final void onStart() {
        super.onStart();
        setTitle(getString(R.string.label_banking_request));
    }

    @Override
    public final void onClick(View view) {
        AppUtils.disableTemporarily(view);
        int id = view.getId();
        // Each tab moves the pager and updates both buttons, so exactly one tab shows as selected.
        if (id == R.id.button_first) {
            pager.setCurrentItem(0);
            firstTab.setSelected(true);
            secondTab.setSelected(false);
        } else if(id == R.id.button_second) {
            pager.setCurrentItem(1);
            firstTab.setSelected(false);
            secondTab.setSelected(true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}

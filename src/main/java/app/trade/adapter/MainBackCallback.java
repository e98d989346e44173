package app.trade.adapter;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brilaria.ui.MainActivity;

/**
 * Back on the main screen: an open drawer closes first; otherwise Back does what it does without
 * this callback (the navigation back stack, then the activity).
 */
public final class MainBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        DrawerLayout drawer = activity.findViewById(2131296501);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        setEnabled(true);
    }
}

package app.trade.adapter;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.navigation.ui.NavigationUI;

import com.brilaria.R;
import com.brilaria.ui.MainActivity;

/**
 * The toolbar menu of the screens other than the speed order screen (MainActivity adds it when
 * such a screen opens and removes it on the speed order screen): one action back to the speed
 * order screen, the graph's start destination.
 */
public final class MainMenuProvider {
    public final MainActivity activity;

    public MainMenuProvider(MainActivity activity) {
        this.activity = activity;
    }

    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.main_toolbar_menu, menu);
    }

    public final boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 2131296725 && activity.navController != null) {
            return NavigationUI.onNavDestinationSelected(menuItem, activity.navController);
        }
        return false;
    }
}

/*
 * Hosts the settings screens in one container. A HeaderFragment sits at the root, and each
 * preference that names a fragment opens that fragment on top, through the back stack.
 * updateActionBarState switches the action bar between the root look, with the settings title and
 * logo, and the nested look, with an up arrow. It runs on creation, on each back-stack change and
 * after each navigation. The current title is saved across recreation, and up navigation pops one
 * level.
 */
package calravia.monitoredge.view;

import app.monitor.panel2.MonitorUtils;
import app.monitor.settings.SettingsStore;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The preference's extras become the new fragment's arguments, and the calling fragment
        // becomes its target.
        Bundle arguments = pref.getExtras();
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(), pref.getFragment());
        fragment.setArguments(arguments);
        fragment.setTargetFragment(caller, 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Slide direction follows the layout direction of the current locale
        int enterAnim = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? android.R.anim.slide_in_left : R.anim.slide_in_right;
        // In a left-to-right locale, the new screen enters with R.anim.slide_in_right and the
        // screen returning on pop uses the platform slide_in_left; right-to-left swaps them. The
        // exit animations are 0, meaning none.
        int popEnterAnim = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? R.anim.slide_in_right : android.R.anim.slide_in_left;
        transaction.setCustomAnimations(enterAnim, 0, popEnterAnim, 0);
        transaction.replace(R.id.settings, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // commit only schedules the transaction, so this call may still see the old count; the
        // back-stack listener runs it again once the transaction is applied.
        updateActionBarState();
        // Set after updateActionBarState, which resets the title to the settings title while it
        // still sees an empty stack.
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Defaults are written and the theme applied before super.onCreate and layout inflation.
        new SettingsStore(getApplicationContext()).loadDefaults();
        MonitorUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // Only a fresh start adds the header. After recreation the fragment manager restores the
        // screens itself, so only the title needs restoring.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.settings, new HeaderFragment());
            transaction.commit();
        } else {
            setTitle(savedInstanceState.getCharSequence("settingsActivityTitle"));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Refresh the action bar whenever the back stack changes
        FragmentManager.OnBackStackChangedListener listener = this::updateActionBarState;
        fragmentManager.addOnBackStackChangedListener(listener);
        updateActionBarState();
    }

    public void updateActionBarState() {
        ActionBar actionBar = getSupportActionBar();
        int stackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Root screen: settings title, with the settings icon as logo inset 10 px on the left and
        // right.
        if (stackEntryCount == 0) {
            if (actionBar != null) {
                setTitle(getString(R.string.text_settings));
                InsetDrawable inset = new InsetDrawable(getApplicationContext().getDrawable(R.drawable.ic_settings), 10, 0, 10, 0);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setLogo(inset);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
            }
        } else {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(0);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("settingsActivityTitle", getTitle());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up pops one nested screen; at the root it falls back to the default up handling.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }
}

package calravia.monitoredge.view;

import app.monitor.panel2.MonitorUtils;

import calravia.monitoredge.R;
import calravia.monitoredge.view.fragments.HeaderFragment;

import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import b.b.c.g;
import b.b.c.s;
import b.h.b.r;
import b.h.b.z;
import b.k.f;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hosts the preference screens. HeaderFragment is the root, and each preference that names a
 * fragment opens into R.id.settings.
 */
public class SettingsActivity extends g
        implements f.e {

    @Override
    public boolean e(f caller, Preference pref) {
        Bundle arguments = pref.f();
        Fragment fragment = m().J().a(
                getClassLoader(), pref.o_2);
        fragment.p0(arguments);
        fragment.u0(caller, 0);
        r fragmentManager = m();
        b.h.b.a_2 transaction = new b.h.b.a_2(fragmentManager);
        // Slide direction follows the layout direction of the current locale
        int enterAnim = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1 ? android.R.anim.slide_in_left : R.anim.slide_in_right;
        int popEnterAnim = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1 ? R.anim.slide_in_right : android.R.anim.slide_in_left;
        transaction.b_4 = enterAnim;
        transaction.c_4 = 0;
        transaction.d = popEnterAnim;
        transaction.e = 0;
        transaction.e(R.id.settings, fragment);
        if (!transaction.h) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;
        transaction.c();
        updateActionBarState();
        // The screen title follows the preference that opened it, and onSaveInstanceState keeps it
        // across recreation.
        setTitle(pref.i);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MonitorUtils.applyTheme(this, false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // The header fragment is added only on first creation. After recreation the fragment
        // manager restores the fragments, and the title comes from the saved key.
        if (savedInstanceState == null) {
            r fragmentManager = m();
            z transaction = new b.h.b.a_2(fragmentManager);
            transaction.e(R.id.settings, new HeaderFragment());
            transaction.c();
        } else {
            setTitle(savedInstanceState.getCharSequence("settingsActivityTitle"));
        }
        r fragmentManager = m();
        // Refresh the action bar whenever the back stack changes
        r.e listener = this::updateActionBarState;
        if (fragmentManager.j == null) {
            fragmentManager.j = new ArrayList<>();
        }
        fragmentManager.j.add(listener);
        updateActionBarState();
    }

    public void updateActionBarState() {
        b.b.c.a_2 actionBar = s();
        // An absent or empty back stack counts as the header screen. That screen gets the settings
        // title and an icon inset by 10 px on each side.
        int stackEntryCount = m().d == null ? 0 : m().d.size();
        if (stackEntryCount == 0) {
            if (actionBar != null) {
                setTitle(getString(R.string.text_settings));
                InsetDrawable inset = new InsetDrawable(getApplicationContext().getDrawable(R.drawable.ic_settings), 10, 0, 10, 0);
                actionBar.c(false);
                s toolbar = (s) actionBar;
                toolbar.g.r(inset);
                actionBar.d(true);
                toolbar.g(1, 1);
            }
        } else {
            if (actionBar != null) {
                actionBar.c(true);
                s toolbar = (s) actionBar;
                toolbar.g.n(0);
                actionBar.d(false);
                toolbar.g(0, 1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate.
        outState.putCharSequence("settingsActivityTitle", getTitle());
    }

    @Override
    public boolean w() {
        if (m().U()) {
            return true;
        } else {
            return super.w();
        }
    }
}

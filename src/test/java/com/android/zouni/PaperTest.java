/*
 * Tests the notes tab behind radio3. Logged in, the tab shows a function list with exactly two
 * rows, each with a title, an icon and a right arrow. It also shows a message list whose first
 * three rows are named by index. Clicking the second row of either list gives the same toast.
 * Logged out, the tab shows the need_login toast and switches to the mine tab's login fragment.
 * row() builds a fresh row view from the adapter each time, and resId() reads which drawable
 * resource an ImageView was loaded from.
 */
package com.android.zouni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.zouni.ui.FrgMineLogin;
import com.android.zouni.ui.MainActivity;
import com.android.zouni.ui.ZouniApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaperTest {
    @Before
    public void setUp() {
        AppHarness.startServers();
    }

    private static View row(ListView list, int pos) {
        // A null convertView makes the adapter inflate a new row, so each call returns an
        // independent view.
        return list.getAdapter().getView(pos, null, list);
    }

    private static int resId(View row, int id) {
        // The shadow records the resource id the drawable was created from, which lets icons be
        // compared by id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notesTabShowsTheFunctionAndMessageRows() throws Exception {
        AppHarness.login();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.radio3).performClick();
        // Runs the fragment switch posted by the tab click before the content fragment is read.
        ShadowLooper.idleMainLooper();
        View paper = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();

        ListView funcs = (ListView) paper.findViewById(R.id.listView);
        int[] titles = {R.string.paper_os_msg, R.string.paper_basket};
        int[] icons = {R.drawable.paper_os_msg, R.drawable.paper_basket};
        // Exactly two function rows, matched by index to titles and icons.
        assertEquals(2, funcs.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = row(funcs, i);
            assertEquals(AppHarness.string(titles[i]), ((TextView) row.findViewById(R.id.titleView)).getText().toString());
            assertEquals(icons[i], resId(row, R.id.iconIv));
            assertEquals(R.drawable.arrow_right, resId(row, R.id.arrowIv));
        }
        ListView msgs = (ListView) paper.findViewById(R.id.pull_refresh_list);
        for (int i = 0; i < 3; i++) {
            // The names are "张" followed by the row index 0, 1 or 2.
            assertEquals("张" + i, ((TextView) row(msgs, i).findViewById(R.id.nameView)).getText().toString());
        }
        for (ListView list : new ListView[] {funcs, msgs}) {
            // Clears the earlier toast so the wait for the second list cannot be met by the first
            // list's toast.
            ShadowToast.reset();
            row(list, 1).findViewById(R.id.lineLly).performClick();
            AppHarness.waitForToast("待实现");
        }
    }

    @Test
    public void loggedOutNotesTabAsksForLogin() throws Exception {
        // Clears the logged-in user, so the notes tab is refused.
        ZouniApp.setLoginUser(null, null);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.radio3).performClick();
        AppHarness.waitForToast(AppHarness.string(R.string.need_login));
        // The refusal moves selection to the fifth tab, radio4, and puts the login fragment in the
        // content area.
        assertTrue(((RadioButton) main.findViewById(R.id.radio4)).isChecked());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FrgMineLogin);
    }
}

/*
 * Robolectric test of the expression picker in TestFaceActivity. It turns the ViewPager's pages of
 * GridViews, taps cells and checks the codes written into the content EditText, including how the
 * backspace cell removes text. shownPage picks the grid actually on screen, because the pager
 * holds neighbouring pages as children too.
 */
package com.galtatix.yidaobus;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.galtatix.yidaobus.ui.activity.TestFaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacePickerTest {

    @Test
    public void pagesOf23WithBackspaceInsertAndRemoveCodes() {
        TestFaceActivity face = Robolectric.buildActivity(TestFaceActivity.class).setup().get();
        AppHost.idle();
        ViewPager pager = (ViewPager) face.findViewById(R.id.pager);
        EditText content = (EditText) face.findViewById(R.id.et_content);
        // 72 expressions: 23 + 23 + 23 + 3, each page ending in the backspace entry
        assertEquals(4, pager.getAdapter().getCount());
        GridView first = shownPage(pager, 0);
        // A full page holds 23 expressions plus the backspace cell.
        assertEquals(24, first.getAdapter().getCount());
        tapCell(first, 0);
        tapCell(first, 22);
        assertEquals("[#1][#23]", content.getText().toString());

        GridView last = shownPage(pager, 3);
        // The last page holds the three remaining expressions, 70 to 72, with backspace at cell 3,
        // so cell 2 inserts [#72].
        assertEquals(4, last.getAdapter().getCount());
        tapCell(last, 2);
        assertEquals("[#1][#23][#72]", content.getText().toString());
        // backspace removes the last code whole, and a plain letter alone
        tapCell(last, 3);
        assertEquals("[#1][#23]", content.getText().toString());
        content.append("ab");
        tapCell(last, 3);
        assertEquals("[#1][#23]a", content.getText().toString());
    }

    /** Turns the pager to the page and returns its grid, laid out as the screen shows it. */
    private GridView shownPage(ViewPager pager, int page) {
        // Switches without animation, so the pager's scroll offset is final once AppHost.idle
        // returns.
        pager.setCurrentItem(page, false);
        AppHost.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // The page on screen is the child whose left edge equals the pager's scroll offset.
            if (grid.getLeft() == pager.getScrollX()) {
                return grid;
            }
        }
        throw new AssertionError("page " + page + " not shown");
    }

    private void tapCell(GridView grid, int position) {
        // GridView children are indexed from the first visible position, so the adapter position
        // is shifted by it.
        grid.getChildAt(position - grid.getFirstVisiblePosition()).performClick();
    }
}

/*
 * setViewPager builds one TextView per page inside a horizontal LinearLayout and moves the
 * PageListener to the new pager. The PageListener keeps selectedPosition and selectionOffset up to
 * date and scrolls the strip, and onDraw reads those two values to place the indicator. Tabs are
 * only built in setViewPager, so the pager needs its adapter before the call, and a later change
 * to the adapter needs another call.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: one tab per page, titled with the adapter's page title, and
 * a line under the selected tab that follows the pager while it scrolls. Tapping a tab shows its
 * page. The pager's page changes are handed on to the listener set with setOnPageChangeListener.
 */
public class TabLayout extends HorizontalScrollView {

    /**
     * The only child of the scroll view. Tabs are added in adapter order, so a child's index
     * equals its page index.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener delegate;
    private final PageListener pageListener = new PageListener();
    /**
     * The page at the pager's left edge and how far (0 to 1) it has scrolled toward the next page.
     * onDraw blends the indicator between these two tabs.
     */
    private int selectedPosition;
    private float selectionOffset;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width when the tabs fit, so the weighted tabs share
        // the whole width.
        setFillViewport(true);
        // HorizontalScrollView skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);

        TypedValue accent = new TypedValue();
        // Used when the theme's colorAccent is missing or does not resolve to a plain color value.
        int color = 0xFF2196F3;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = accent.data;
        }
        indicatorPaint.setColor(color);

        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        tabStrip.removeAllViews();
        // Takes the listener off the previous pager so that pager no longer drives this strip.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            selectedPosition = pager.getCurrentItem();
            selectionOffset = 0f;
            // With no adapter yet, populateTabs returns and no tabs are shown.
            populateTabs();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /**
     * Number of tabs shown; one per page of the pager's adapter.
     */
    public int getTabCount() {
        return tabStrip.getChildCount();
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title.toString().toUpperCase() : "");
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(tabPadding, tabPadding / 2, tabPadding, tabPadding / 2);
            final int position = i;
            // The lambda reads the viewPager field when the tab is tapped, not when the tab is
            // built.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 splits the strip's width equally among the tabs.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelected();
    }

    private void updateSelected() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selectedPosition);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabStrip.getChildCount();
        // No tab to draw under when the strip is empty or the selected page has no tab.
        if (count == 0 || selectedPosition >= count) {
            return;
        }
        View tab = tabStrip.getChildAt(selectedPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (selectionOffset > 0f && selectedPosition < count - 1) {
            View next = tabStrip.getChildAt(selectedPosition + 1);
            // With offset 0.25, a tab spanning 0 to 100 and the next spanning 100 to 200, the
            // indicator spans 25 to 125.
            left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
            right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
        }
        int bottom = getHeight();
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }

    private void scrollToTab(int position, float offset) {
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        int target = tab.getLeft() + (int) (offset * tab.getWidth());
        // Centres the point that lies offset of the way into the tab. For example, left 300, width
        // 100, offset 0.5 and a view width of 400 give a target of 350 and a scroll of 350 - 150 =
        // 200. The result is clamped at 0 for the first tabs.
        smoothScrollTo(Math.max(0, target - (getWidth() - tab.getWidth()) / 2), 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during a swipe, so the indicator and the scroll follow the finger.
            selectedPosition = position;
            selectionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            selectionOffset = 0f;
            // The tabs' selected state only changes here, so the tab text follows the settled page
            // while the indicator moves continuously.
            updateSelected();
            invalidate();
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    }
}

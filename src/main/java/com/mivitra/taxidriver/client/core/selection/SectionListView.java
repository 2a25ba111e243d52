package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows are grouped in sections. When its adapter tells the sections (Sections,
 * as SelectionAdapter does), the header of the section at the top stays pinned above the rows
 * while they scroll, and the next section's header pushes it up as it arrives.
 */
public class SectionListView extends ListView {

    /**
     * What the list needs from its adapter to pin the section headers.
     */
    public interface Sections {
        /**
         * Title of the section the row at this adapter position belongs to.
         */
        String getSectionName(int position);

        /**
         * Whether the row at this position is the first one of its section.
         */
        boolean isSectionStart(int position);

        /**
         * A header view showing the section title, reusing convertView when it is not null.
         */
        View getSectionView(String sectionName, View convertView, ViewGroup parent);
    }

    private View pinnedHeader;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof Sections) || adapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        Sections sections = (Sections) adapter;
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= adapter.getCount()) {
            return;
        }
        pinnedHeader = sections.getSectionView(sections.getSectionName(first), pinnedHeader, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int headerHeight = pinnedHeader.getMeasuredHeight();
        pinnedHeader.layout(0, 0, width, headerHeight);

        int offset = 0;
        if (first + 1 < adapter.getCount() && getChildCount() > 1 && sections.isSectionStart(first + 1)) {
            offset = pinnedOffset(getChildAt(1).getTop(), headerHeight);
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * How far the pinned header moves up when the next section starts at nextSectionTop: not at
     * all while that row is below the header, else by the overlap (e.g. top 10 and height 30
     * give -20).
     */
    static int pinnedOffset(int nextSectionTop, int headerHeight) {
        return nextSectionTop < headerHeight ? nextSectionTop - headerHeight : 0;
    }
}

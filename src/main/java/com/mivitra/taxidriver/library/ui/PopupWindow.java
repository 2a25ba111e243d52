package com.mivitra.taxidriver.library.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * A small menu that drops down from a toolbar action: it opens under the anchor, lined up with
 * the anchor's right edge, and closes on a touch outside it or on dismiss().
 */
public class PopupWindow {

    private final View anchor;

    private final android.widget.PopupWindow window;

    public PopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new android.widget.PopupWindow();
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A background is needed for a touch outside the window to close it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setContentView(View contentView) {
        window.setContentView(contentView);
    }

    /**
     * Shows the content under the anchor; without an anchor (the action is not on screen)
     * nothing is shown.
     */
    public void showLikePopDownMenu() {
        View content = window.getContentView();
        if (anchor == null || content == null) {
            return;
        }
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int xOffset = anchor.getWidth() - content.getMeasuredWidth();
        window.showAsDropDown(anchor, xOffset, 0);
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}

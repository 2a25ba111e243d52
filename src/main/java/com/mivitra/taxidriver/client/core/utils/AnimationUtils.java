/*
 * Static view animations: a slide in from the bottom edge, a slide out toward it, and a panel
 * whose height grows or shrinks. Each duration comes from the platform's short animation time.
 * scrollView changes the content's layout height on every frame and puts it back to WRAP_CONTENT
 * at the end.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class AnimationUtils {

    /**
     * Slides the view up into sight from its bottom edge.
     */
    public static void showFromBottom(Context context, View view) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(shortDuration(context));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Slides the view down out of sight and leaves it GONE.
     */
    public static void hideFromBottom(Context context, View view) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(shortDuration(context));
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Opens (expanded false) or closes (expanded true) the content by animating its height from
     * where it is now; the container follows, and the toggle is disabled until the animation ends.
     * Closed content is left GONE.
     */
    public static void scrollView(final View content, final ViewGroup container, final ImageView toggle, final boolean expanded) {
        // Measures the content's natural height. Its width is capped at the container's width once
        // that is laid out and is unbounded before. Its height is unspecified, so it wraps its
        // content.
        content.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth() > 0 ? container.getWidth() : 0,
                container.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int fullHeight = content.getMeasuredHeight();
        // A hidden view starts at 0. A visible one starts at its current height, even if it is
        // partly open.
        final int from = content.getVisibility() == View.VISIBLE ? content.getHeight() : 0;
        // expanded means the content is open now, so it shrinks to 0; otherwise it grows to its
        // measured height.
        final int to = expanded ? 0 : fullHeight;

        // The height is set before the view becomes VISIBLE, so it does not show at full size on
        // the first frame.
        content.getLayoutParams().height = from;
        content.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, from 0 to 200 at interpolatedTime 0.5 gives 100.
                content.getLayoutParams().height = (int) (from + (to - from) * interpolatedTime);
                content.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(shortDuration(content.getContext()));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the toggle keeps a second animation from starting while this one runs.
                toggle.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (expanded) {
                    content.setVisibility(View.GONE);
                }
                // Going back to WRAP_CONTENT lets later changes to the content resize it normally.
                content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                container.requestLayout();
                toggle.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        content.startAnimation(animation);
    }

    private static long shortDuration(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}

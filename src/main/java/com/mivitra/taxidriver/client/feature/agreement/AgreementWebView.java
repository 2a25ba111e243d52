package com.mivitra.taxidriver.client.feature.agreement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.mivitra.taxidriver.client.core.utils.AnimationUtils;

public class AgreementWebView extends WebView {

    private GestureDetector gestureDetector;
    private boolean overScrollClamped = false;
    private float scrollY;

    public AgreementWebView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        this.overScrollClamped = clampedY;
        this.scrollY = scrollY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(overScrollClamped && distanceY >= 1 && scrollY != 0){
                if(!((RelativeLayout) getTag()).isShown()){
                    AnimationUtils.showFromBottom(getContext(), (RelativeLayout) getTag());
                }
            }else if(distanceY <= -1){
                if (((RelativeLayout) getTag()).isShown()) {
                    ((RelativeLayout) getTag()).setVisibility(View.GONE);
                    AnimationUtils.hideFromBottom(getContext(), (RelativeLayout) getTag());
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

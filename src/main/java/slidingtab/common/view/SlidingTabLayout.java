package slidingtab.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal row of a ViewPager's page titles. Tapping a title selects its page, and the
 * selected title is underlined in its indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours for the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }

    private final TabStrip strip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private final ViewPager.OnPageChangeListener pagerListener = new PagerListener();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the colours of the indicator and dividers.
     */
    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    /**
     * Sets the listener that receives the pager's page events.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Shows one tab per page of the pager's current adapter and follows its page changes.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        strip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(pagerListener);
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padH = (int) (16 * getResources().getDisplayMetrics().density);
        int padV = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padH, padV, padH, padV);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        strip.selected = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        View tab = strip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
        strip.invalidate();
    }

    /**
     * Marks the selected page and passes every event on to the listener.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the selected tab's underline and the dividers between tabs.
     */
    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR = 0xFF33B5E5;
        private static final int DEFAULT_DIVIDER = 0x20000000;

        private final Paint paint = new Paint();
        private final float density;
        TabColorizer colorizer;
        int selected;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View tab = getChildAt(i);
                if (i == selected) {
                    paint.setColor(colorizer == null ? DEFAULT_INDICATOR : colorizer.getIndicatorColor(i));
                    canvas.drawRect(tab.getLeft(), height - 3 * density, tab.getRight(), height, paint);
                }
                if (i < count - 1) {
                    paint.setColor(colorizer == null ? DEFAULT_DIVIDER : colorizer.getDividerColor(i));
                    canvas.drawRect(tab.getRight() - density, height / 4f, tab.getRight(), height * 3 / 4f, paint);
                }
            }
        }
    }
}

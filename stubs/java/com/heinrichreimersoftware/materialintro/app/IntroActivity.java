// Stand-in for the material-intro library's IntroActivity (com.heinrichreimersoftware.materialintro): holds only the members the app calls.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.heinrichreimersoftware.materialintro.R;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides one at a time in a ViewPager (swipe, or the back and next buttons
 * {@code mi_button_back} and {@code mi_button_next}). Slides may be added after onCreate. The
 * status bar takes the current slide's dark background colour.
 */
public class IntroActivity extends AppCompatActivity {

    private final List<SimpleSlide> slides = new ArrayList<>();
    private ViewPager pager;
    private SlideAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_activity_intro);
        adapter = new SlideAdapter();
        pager = (ViewPager) findViewById(R.id.mi_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateStatusBar();
            }
        });
        findViewById(R.id.mi_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousSlide();
            }
        });
        findViewById(R.id.mi_button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextSlide();
            }
        });
    }

    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateStatusBar();
        }
    }

    public int getCount() {
        return slides.size();
    }

    public int getCurrentSlidePosition() {
        return pager.getCurrentItem();
    }

    /** Goes to the next slide; stays on the last one. */
    public void nextSlide() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /** Goes to the previous slide; stays on the first one. */
    public void previousSlide() {
        pager.setCurrentItem(pager.getCurrentItem() - 1);
    }

    private void updateStatusBar() {
        int position = pager.getCurrentItem();
        if (position < slides.size() && slides.get(position).getBackgroundDark() != 0) {
            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, slides.get(position).getBackgroundDark()));
        }
    }

    /**
     * Builds each slide's page from mi_slide, wrapped in a ScrollView when the slide scrolls.
     */
    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleSlide slide = slides.get(position);
            View content = LayoutInflater.from(IntroActivity.this)
                    .inflate(R.layout.mi_slide, container, false);
            ((TextView) content.findViewById(R.id.mi_title)).setText(slide.getTitle());
            TextView description = (TextView) content.findViewById(R.id.mi_description);
            if (slide.getDescription() != null) {
                description.setText(slide.getDescription());
                description.setVisibility(View.VISIBLE);
            }
            ImageView image = (ImageView) content.findViewById(R.id.mi_image);
            if (slide.getImage() != 0) {
                image.setImageResource(slide.getImage());
                image.setVisibility(View.VISIBLE);
            }
            View page = content;
            if (slide.isScrollable()) {
                ScrollView scrollView = new ScrollView(IntroActivity.this);
                scrollView.setFillViewport(true);
                scrollView.addView(content);
                page = scrollView;
            }
            if (slide.getBackground() != 0) {
                page.setBackgroundColor(ContextCompat.getColor(IntroActivity.this, slide.getBackground()));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

/*
 * Runs a three-page introduction in a ViewPager, with Skip or Back on the left and Next or Finish
 * on the right. onCreate sets the buttons for the first page directly. The page listener relabels
 * and rewires both buttons whenever another page is selected. Skip and Finish both set the intro
 * flag in WebPreferences and save it before closing, so both record the intro as seen. Each resume
 * asks the adapter to refresh the welcome page.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.flyperlink.view.FeaturesPage;
import com.cydera.flyperlink.view.ShareView;
import com.cydera.flyperlink.view.WelcomeView;
import com.cydera.ui.Button;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.prefs.JsonPreference;

public class Intro extends ThemedActivity {
    private JsonPreference<WebPreferences> preferencesHolder;
    private WebPreferences preferences;

    private IntroPagerAdapter pagerAdapter;

    private Button leftButton;
    private Button rightButton;

    private ViewPager pager;

    public static void start (Context context) {
        context.startActivity(new Intent(context, Intro.class));
    }

    @Override
    protected void onCreate (Bundle bundle) {
        super.onCreate(bundle);

        Analytics.send(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setName(getClass().getName()));

        this.preferencesHolder = new JsonPreference<WebPreferences>(this, WebPreferences.class, ".WebPreferences", "v1") {
            @Override
            public void onValueChanged (WebPreferences preferences) {
                Intro.this.preferences = preferences;
            }
        };

        this.preferences = preferencesHolder.loadOrDefault(WebPreferences.getDefault(this));

        this.pagerAdapter = new IntroPagerAdapter(this);

        this.leftButton = (Button) findViewById(R.id.left);
        this.rightButton = (Button) findViewById(R.id.right);

        this.pager = (ViewPager) findViewById(R.id.pager);
        // On selection, the left button skips on the first page and goes back one page elsewhere.
        // The right button finishes on the last page (getCount() - 1 = 2) and advances elsewhere.
        // For example, page 1 shows Back and Next, and page 2 shows Back and Finish.
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected (int position) {
                if (position == 0) {
                    leftButton.setText(R.string.action_skip);
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            preferences.setIntro(true);
                            preferencesHolder.save(preferences);

                            finish();
                        }
                    });
                } else {
                    leftButton.setText(R.string.action_back);
                    leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                        }
                    });
                }

                if (position == pagerAdapter.getCount() - 1) {
                    rightButton.setText(R.string.action_finish);
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            preferences.setIntro(true);
                            preferencesHolder.save(preferences);

                            finish();
                        }
                    });
                } else {
                    rightButton.setText(R.string.action_next);
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged (int state) {

            }
        });

        this.pager.setAdapter(pagerAdapter);
        // Selecting the page that is already current may not notify the listener, so the first
        // page's button state is set by hand below.
        this.pager.setCurrentItem(0);

        leftButton.setText(R.string.action_skip);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                preferences.setIntro(true);
                preferencesHolder.save(preferences);

                finish();
            }
        });

        rightButton.setText(R.string.action_next);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        pagerAdapter.resumePages();
    }

    @Override
    protected int getLayoutId () {
        return R.layout.activity_intro;
    }

    @Override
    protected int getDefaultColoringId () {
        return 6;
    }

    @Override
    protected Toolbar createToolbar () {
        return null;
    }

    /**
     * The three page views are created once and kept. instantiateItem adds the same object each
     * time, and destroyItem only detaches it from the container, so each page keeps its state
     * across paging.
     */
    public static class IntroPagerAdapter extends PagerAdapter {
        private WelcomeView welcomePage;
        private FeaturesPage featuresPage;
        private ShareView finishPage;

        public IntroPagerAdapter (Context context) {
            this.welcomePage = new WelcomeView(context);
            this.featuresPage = new FeaturesPage(context);
            this.finishPage = new ShareView(context);
        }

        @Override
        public int getCount () {
            return 3;
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            FrameLayout layout = null;

            switch (position) {
                case 0:
                    layout = welcomePage;
                    break;

                case 1:
                    layout = featuresPage;
                    break;

                case 2:
                    layout = finishPage;
                    break;

                default:
                    break;
            }

            container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return layout;
        }

        @Override
        public void destroyItem (ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returns each known page's fixed index, so a data-set change leaves the pages where they
         * are. Any other object gets the default answer.
         */
        @Override
        public int getItemPosition (Object object) {
            if (object == welcomePage) {
                return 0;
            } else if (object == featuresPage) {
                return 1;
            } else if (object == finishPage) {
                return 2;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public boolean isViewFromObject (View view, Object object) {
            // The page view itself serves as the key object returned by instantiateItem.
            return (view == object);
        }

        /**
         * Only the welcome page is refreshed, through its updateClearState.
         */
        public void resumePages() {
            welcomePage.updateClearState();
        }
    }
}

/*
 * Hosts the theme picker: a ViewPager of theme fragments kept in step with a MaterialTabHost, plus
 * a progress bar, an ad banner and a back button. onCreate reads shared preferences, sets up the
 * Universal Image Loader singleton and publishes itself in a static field that fragments and
 * adapters read. It then builds the pager and one tab per page. Swipes select tabs and tab taps
 * move the pager, each through its own listener.
 */
package avalon.chattingkeyboard.online;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import avalon.chattingkeyboard.keyboardforchatting.KCStartActivity;
import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.material_lib.MaterialTab;
import com.example.material_lib.MaterialTabHost;
import com.example.material_lib.MaterialTabListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class KCListOnlineThemeActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener, MaterialTabListener {

    /**
     * Set in onCreate before the pager is built. Fragments read it for context, preferences and
     * runOnUiThread, so it points at the most recently created instance.
     */
    public static KCListOnlineThemeActivity instance;
    SharedPreferences prefs;
    /**
     * Indexed by position in getPageTitle; its order matches the cases in
     * ThemePagerAdapter.getItem.
     */
    String[] tabTitles = new String[]{"Offline","Online","Recommanded"};
    MaterialTabHost tabHost;
    ViewPager viewPager;
    ThemePagerAdapter pagerAdapter;
    DisplayImageOptions imageOptions;
    /**
     * True when the launching intent carried the extra "fromKbd"; it decides what back does.
     */
    boolean fromKeyboard;
    ProgressBar progressBar;

    /**
     * Configures the Universal Image Loader singleton on each onCreate; ThemeGridAdapter takes
     * this same singleton through getInstance.
     */
    private void initImageLoader()
    {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(imageOptions)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the tab strip in step when the user swipes; onTabSelected does the reverse for
        // taps.
        tabHost.setSelectedNavigationItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onTabSelected(MaterialTab tab) {

        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    public void showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
    }
    public void hideProgress()
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // When opened from the keyboard, this relaunches the start activity in a fresh task:
        // CLEAR_TASK with NEW_TASK clears the old task. The default back handling then finishes
        // this activity.
        if(fromKeyboard)
        {
            Intent i = new Intent(getApplicationContext(), KCStartActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this screen is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.kclist_online_theme_activity);
        prefs = getSharedPreferences(KeyboardSettings.prefsName,
                Context.MODE_PRIVATE
                        | Context.MODE_MULTI_PROCESS);

        // Any exception while reading the package name or running KeyboardSettings.init is
        // swallowed, so the screen still opens. If the read itself fails, AppConfig.packageName
        // keeps its prior value.
        try {
            AppConfig.packageName = prefs.getString("getPackagenamee", "");
            KeyboardSettings.init();
            String s = AppConfig.packageName;
        } catch (Exception e) {

        }

        // An ad failure, including a missing adView, must not stop the rest of the screen from
        // being built.
        try
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);
        }catch (Exception e){}

        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The on-screen button takes the same path as the hardware back key, including the
                // relaunch when opened from the keyboard.
                onBackPressed();
            }
        });
        // Assigned before the pager adapter is set, so fragment views, which read instance, find
        // this activity.
        instance = this;
        initImageLoader();

        fromKeyboard = getIntent().getBooleanExtra("fromKbd",false);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Adds one tab per page in pager order, so tab position equals page position, which both
        // listeners rely on. With getCount at 1 this adds a single OFFLINE tab.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(tabHost.newTab()
                    .setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so
     * each call returns a new fragment.
     */
    private class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {

            switch (pos) {

                case 0:
                    return new OfflineThemesFragment();
                case 1:
                    return new OnlineThemesFragment();
                case 2:
                    return new ThemeListFragment();
                default:
                    return new OfflineThemesFragment();

            }

        }

        @Override
        public int getCount() {
            // With one page, getItem and getPageTitle are only called with 0, giving the offline
            // fragment and the title "OFFLINE".
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // toUpperCase turns "Offline" into "OFFLINE"; an index of 3 or more would throw.
            return tabTitles[i].toUpperCase();
        }

    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

package avalon.chattingkeyboard.onlineViewPager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;
import avalon.chattingkeyboard.online.ThemeCatalog;

import java.util.ArrayList;

/**
 * Preview pages of one online theme (extras themeName, packName): one AppPromoFragment per
 * preview image. A spinner shows until the first page's image has loaded; a tap on a page opens
 * the theme's store listing.
 */
public class KCOnlineViewPagerActivity extends FragmentActivity {

	public static Context context;
	ProgressBar progressBar;
	ViewPager viewPager;
	ArrayList<AppPromoFragment> pages = new ArrayList<AppPromoFragment>();

	/**
	 * Called by the first page when its image has loaded.
	 */
	public static void onImageLoaded() {
		if (context instanceof KCOnlineViewPagerActivity) {
			((KCOnlineViewPagerActivity) context).progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String themeName = getIntent().getStringExtra("themeName");
		String packName = getIntent().getStringExtra("packName");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(themeName);
		title.setGravity(Gravity.CENTER);
		root.addView(title);
		FrameLayout frame = new FrameLayout(this);
		viewPager = new ViewPager(this);
		viewPager.setId(View.generateViewId());
		frame.addView(viewPager);
		progressBar = new ProgressBar(this);
		frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		String[] images = new ThemeCatalog().getPreviewImages(packName, UnzipTask.defaultPath);
		for (int i = 0; i < images.length; i++) {
			AppPromoFragment page = new AppPromoFragment();
			// Only the first page reports its load, which hides the spinner.
			page.setImageInfo(images[i], i == 0 ? 1 : 0, packName);
			pages.add(page);
		}
		viewPager.setAdapter(new PromoPagerAdapter(getSupportFragmentManager()));
	}

	private class PromoPagerAdapter extends FragmentPagerAdapter {

		PromoPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}
}

/*
 * Shows one promo image as a pager page and opens the promoted app's Play Store listing when the
 * page is tapped. The owner passes the URL, load mode and package name through setImageInfo.
 * onCreateView finds the views and sets the tap handler, and onActivityCreated then loads the
 * image with Picasso. A successful load shows the shadow frame, and in mode 1 it also calls the
 * pager activity's static onImageLoaded; a failed load hides the frame.
 */
package avalon.chattingkeyboard.onlineViewPager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import avalon.chattingkeyboard.keyboardforchatting.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public final class AppPromoFragment extends Fragment {

	private ImageView imageView;
	String imageUrl;
	/**
	 * Only mode 1 notifies the pager activity after a successful load; the default 0 does not.
	 */
	int loadMode = 0;
	FrameLayout shadowLayout;
	String packName ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.kcfegment_lay, container, false);

		imageView = (ImageView) view.findViewById(R.id.imageView1);
		shadowLayout = (FrameLayout) view.findViewById(R.id.shadowLayout);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The URL is built from packName when the tap happens, so a package set after the
				// view exists still takes effect.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packName)));				
			}
		});

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Must run before the image load in onActivityCreated, which reads imageUrl and loadMode.
	 */
	public void setImageInfo(String mUrl, int mode, String pName) {
		packName = pName;
		loadMode = mode;
		imageUrl = mUrl;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses KCOnlineViewPagerActivity's static context rather than this fragment's activity,
		// and reads imageUrl and loadMode only at this point.
		Picasso.with(KCOnlineViewPagerActivity.context).load(imageUrl).into(imageView,
				new Callback() {
			@Override
			public void onSuccess() {
				shadowLayout.setVisibility(View.VISIBLE);
				if(loadMode == 1) {
					KCOnlineViewPagerActivity.onImageLoaded();

				}
			}

			@Override
			public void onError() {
				// The failure is logged and the shadow frame is removed, so only the bare image
				// view stays in the layout.
				Log.d("main", "fail to load Images"+imageUrl);
				shadowLayout.setVisibility(View.GONE);

			}
		});


	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}

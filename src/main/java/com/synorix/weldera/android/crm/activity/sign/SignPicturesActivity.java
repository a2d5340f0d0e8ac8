/*
 * Shows a sign's photos in a ViewPager, with one placeholder image page per photo and a row of
 * dots marking the current page. onCreate reads the photo count and sign ID from the intent,
 * builds the pages and puts the sign ID into params, then hands the pages, params and progress
 * dialog to ViewPagerAdapter. The left and center arrows step the pager, dots jump to a page, and
 * setCurDot keeps the dots and arrow visibility in step with the selected page. mHandler puts a
 * delivered bitmap onto its target ImageView, and onDestroy drops view references and clears
 * ImageCache.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ViewPagerAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.BitmapData;
import com.synorix.weldera.android.crm.model.ImageCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class SignPicturesActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	
	/**
	 * Number of photos from the intent (default 0); sets how many pages and dots are built.
	 */
	private int photosize;
	private ImageView[] dots;
	private ImageView img_center;
	private ImageView img_left;
	/**
	 * This button closes the screen rather than moving the pager.
	 */
	private ImageView img_rtght;
	/**
	 * Page whose dot is currently disabled.
	 */
	private int currentIndex;
	private ProgressDialog pd;
	private String signId;
	
	private final int UPDATEDATA = 1;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEDATA:
				// Expects a BitmapData parcelable under "bitmap"; a null bitmap leaves the image
				// the page already shows.
				BitmapData bitmapData = (BitmapData) msg.getData().getParcelable("bitmap");
				if (bitmapData.bitmap != null) {
					bitmapData.imageView.setImageBitmap(bitmapData.bitmap);
				}
				Log.i("time", new Date().toString());
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onDestroy() {
		dots = null;
		img_center = null;
		img_rtght = null;
		img_left = null;
		vpAdapter = null;
		views = null;
		signId = null;
		
		// Runs before vp is nulled because it walks the pager's children.
		recycleBitmap();
		vp = null;
		
		ImageCache.destroy();
		// Swaps in an empty layout so the pager's views are detached before super.onDestroy.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected Context getContext() {
		return this;
	}

	private void recycleBitmap(){
		if(vp != null){
			// Only children currently attached to the pager are examined.
			int count = vp.getChildCount();
			for(int i=0;i<count;i++){
				ImageView img = (ImageView)vp.getChildAt(i).findViewById(R.id.image);
				if(img != null){
					Drawable drawable = img.getDrawable();
					if(drawable != null && drawable instanceof BitmapDrawable){
						BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
						Bitmap bitmap = bitmapDrawable.getBitmap();
						if(bitmap != null && !bitmap.isRecycled()){
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * 初始化图片
	 */
	private void initImage() {
		for (int i = 0; i < photosize; i++) {
			View eventImageItem = View.inflate(this,
					R.layout.laiyou_show_picture_item, null);
			ImageView iv = (ImageView) eventImageItem
					.findViewById(R.id.image);
			iv.setImageResource(R.drawable.default_img);
			// The tag records the page index of this image.
			iv.setTag(i);
			views.add(eventImageItem);
		}
		// The sign ID goes into the params passed to ViewPagerAdapter in onCreate.
		params.put("signID", signId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("time", new Date().toString());
		// This dialog is handed to ViewPagerAdapter and is not dismissed in this class.
		pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setTitle("提示");
		pd.setMessage(getString(R.string.dialog_text));
		pd.show();
		photosize = getIntent().getIntExtra("photosize", 0);
		signId = getIntent().getStringExtra("signId");
		views = new ArrayList<View>();
		initImage();
		vp = (ViewPager) findViewById(R.id.view_pager);
		vpAdapter = new ViewPagerAdapter(pd, views, context, params);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		initDots();
	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		// 创建一个可以设定大小的LayoutParams
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// 设定小圆点左右两边的距离
		mLayoutParams.setMargins(3, 0, 3, 0);
		LinearLayout ll = (LinearLayout) findViewById(R.id.indicator);
		// All dots share the id aaa, so onClick tells them apart by their index tag.
		dots = new ImageView[photosize];
		for (int i = 0; i < photosize; i++) {
			dots[i] = new ImageView(this);
			dots[i].setLayoutParams(mLayoutParams);
			dots[i].setBackgroundResource(R.drawable.dot);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
			dots[i].setId(R.id.aaa);

			ll.addView(dots[i]);
		}
		// The pager starts on the first page, so the back arrow is hidden; with one photo the
		// forward arrow is hidden too.
		img_left.setVisibility(View.GONE);
		if(photosize == 1){
			img_center.setVisibility(View.GONE);
		}
		currentIndex = 0;
		// A disabled dot marks the current page.
		dots[currentIndex].setEnabled(false);// 设置为不可选，被占用
	}

	/**
	 * 这只当前的View的位置
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored; with 3 photos only 0 to 2 are accepted.
		if (position < 0 || position >= photosize) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 当前的小点的位置做个判读
	 */
	private void setCurDot(int positon) {
		// A repeat of the current position is ignored, so a dot click followed by onPageSelected
		// updates the dots once.
		if (positon < 0 || positon > photosize - 1 || currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true); 
		currentIndex = positon;
		// Both arrows are shown first, then hidden at the ends: position 0 hides the back arrow
		// and position photosize-1 hides the forward arrow.
		img_center.setVisibility(View.VISIBLE);
		img_left.setVisibility(View.VISIBLE);
		
		if(currentIndex == 0){
			img_left.setVisibility(View.GONE);
		}
		if(currentIndex == photosize-1){
			img_center.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 当前viewpager页数改变的执行的事件
	 */
	@Override
	public void onPageSelected(int arg0) {
		// Swipes and arrow scrolls reach the dots through this callback.
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			// Moves one page; the resulting page selection then updates the dots.
			vp.arrowScroll(View.FOCUS_BACKWARD);
			break;
		case R.id.img_right:
			finish();
			break;
		case R.id.img_center:
			vp.arrowScroll(View.FOCUS_FORWARD);
			break;
		case R.id.aaa:
			// The tag set in initDots gives the page index to jump to.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_picture_list);
	}

	@Override
	protected void findViewById() {
		img_left = (ImageView) findViewById(R.id.img_left);
		img_rtght = (ImageView) findViewById(R.id.img_right);
		img_center = (ImageView) findViewById(R.id.img_center);
	}

	@Override
	protected void defineView() {
		
	}

	@Override
	protected void setListener() {
		img_left.setOnClickListener(this);
		img_rtght.setOnClickListener(this);
		img_center.setOnClickListener(this);
	}

	@Override
	protected void dealProcessLogic() {
		
	}
}

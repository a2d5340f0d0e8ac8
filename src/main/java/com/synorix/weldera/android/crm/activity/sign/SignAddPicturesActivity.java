/*
 * Full-screen pager that previews a set of photos and lets the user delete one or leave. The
 * extras give the file paths as a JSON string ("newurl"), the count ("photosize") and a starting
 * index ("position"). Each page first shows a placeholder. A MyThread then builds a reduced,
 * rotated and watermarked bitmap and hands it to mHandler, which sets it on the page's ImageView
 * on the main thread. A row of dots and two arrow buttons follow the current page. The delete
 * button returns the current position as the result.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ViewPagerAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.BitmapData;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.utils.PicUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示图片的功能是 加上影像
 */
@SuppressLint("NewApi")
public class SignAddPicturesActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	/**
	 * img_rtght is wired to the img_right id, which closes the screen. img_center moves forward
	 * and is hidden on the last page.
	 */
	private ImageView img_left, img_rtght, img_center;

	/**
	 * Index of the dot currently disabled to mark the shown page; it starts at 0.
	 */
	private int currentIndex;
	// 底部小点图片
	private ImageView[] dots;
	// 图片总数是
	private int photosize; // 图片的总个数
	private List<String> paths;
	/**
	 * Starts as the intent's index and is then overwritten by onPageScrolled. It is the value
	 * returned when the user deletes.
	 */
	private int position;// 这是用来判断的数据
	private final int UPDATEDATA = 1;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEDATA:
				BitmapData bitmapData = msg.getData().getParcelable("bitmap");
				// If a bitmap could not be made, the page keeps its placeholder.
				if (bitmapData.bitmap != null) {
					bitmapData.imageView.setImageBitmap(bitmapData.bitmap);
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onDestroy() {
		recycleBitmap();
		dots = null;
		paths = null;
		img_center = null;
		img_rtght = null;
		img_left = null;
		vp = null;
		vpAdapter = null;
		views = null;
		setContentView(R.layout.view_null);
		super.onDestroy();
	}

	// view回收图片代码
	private void recycleBitmap() {
		if (vp != null) {
			// Drawables loaded from the same resource share one bitmap. Pages still showing the
			// placeholder are therefore skipped, so the shared bitmap is never recycled.
			Drawable placeholder = getResources().getDrawable(R.drawable.default_img);
			Bitmap shared = placeholder instanceof BitmapDrawable ? ((BitmapDrawable) placeholder).getBitmap() : null;
			// Only pages the ViewPager currently keeps attached are visited; pages in views that
			// are not attached are left as they are.
			int count = vp.getChildCount();
			for (int i = 0; i < count; i++) {
				ImageView img = (ImageView) vp.getChildAt(i).findViewById(R.id.image);
				if (img != null) {
					Drawable bm = img.getDrawable();
					if (bm != null && bm instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) bm;
						Bitmap b = bd.getBitmap();
						if (b != null && b != shared && !b.isRecycled()) {
							b.recycle();
						}
					}
				}
			}
		}
	}

	private void initImage() {
		// One page and one loader thread per photo. paths must hold at least photosize entries.
		for (int i = 0; i < photosize; i++) {
			View view = View.inflate(this, R.layout.laiyou_show_picture_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			iv.setImageResource(R.drawable.default_img);
			iv.setTag(Integer.valueOf(i));

			// 使用线程来录取（为了不阻塞主线程）
			new MyThread(paths.get(i), iv).start();

			views.add(view);
		}
	}

	public class MyThread extends Thread {
		private String path;
		private ImageView view;

		public MyThread(String name, ImageView view) {
			this.path = name;
			this.view = view;
		}

		@Override
		public void run() {
			Message message = new Message();
			message.what = UPDATEDATA;
			// Reads a reduced copy from the file, then turns it by the rotation recorded in the
			// photo's metadata.
			Bitmap mybitmap = PicUtil.getSmallBitmap(path, 240, 400);
			// 对他进行纠正图片
			mybitmap = PicUtil.adjustPhotoRotation(mybitmap, PicUtil.readPictureDegree(path));

			// The watermark date comes from the file's last-modified time, formatted as year,
			// month and day with no leading zeros.
			Date date = new Date(new File(path).lastModified());
			ExifInterface exifInterface = null;
			// If the EXIF data can't be read, exifInterface stays null and all three attributes
			// below become null.
			try {
				exifInterface = new ExifInterface(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String dates = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
			String name = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_MAKE);
			String model = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_MODEL);
			// Make and model are joined and then all spaces are removed; for example make "A B"
			// and model "C 1" give "A BC 1", then "ABC1".
			String makeModel = (name == null ? "" : name) + (model == null ? "" : model);
			makeModel = makeModel.replace(" ", "");
			// The camera text is used only when the EXIF date-time exists and is not the literal
			// "null"; otherwise an empty string is passed.
			mybitmap = PicUtil.watermarkBitmap(context, mybitmap, null, DateUtil.getTypeData("yyyy年M月d日", date), (dates == null || dates.equals("null")) ? "" : makeModel);

			BitmapData bitmapData = new BitmapData(mybitmap, view);
			// 然后在主线程楼取数据
			// 使用消息发送
			message.getData().putParcelable("bitmap", bitmapData);
			// The bitmap and its target view travel in the message, so the view is changed only on
			// the main thread.
			mHandler.sendMessage(message);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photosize sets the number of pages, dots and threads.
		photosize = getIntent().getIntExtra("photosize", 0);

		paths = JsonParser.getJsonForArraylist(getIntent().getStringExtra("newurl"));
		// Defaults to -1; setCurDot and setCurView ignore out-of-range values, so the pager then
		// stays on page 0.
		position = getIntent().getIntExtra("position", -1);
		views = new ArrayList<View>();
		initImage();

		vp = (ViewPager) findViewById(R.id.view_pager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);

		vp.setOnPageChangeListener(this);

		initDots();
		// setCurDot runs first. setCurView then fires onPageSelected, which calls setCurDot again,
		// but it returns early because currentIndex already equals the position.
		setCurDot(position);
		setCurView(position);
	}

	private void initDots() {
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParams.setMargins(3, 0, 3, 0);
		LinearLayout ll = (LinearLayout) findViewById(R.id.indicator);
		dots = new ImageView[photosize];
		// 做一个循环来生成点
		for (int i = 0; i < photosize; i++) {
			dots[i] = new ImageView(this);
			dots[i].setLayoutParams(mLayoutParams);
			dots[i].setBackgroundResource(R.drawable.dot);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(Integer.valueOf(i));
			// All dots share the id aaa so onClick can route them together; the tag supplies each
			// dot's index.
			dots[i].setId(R.id.aaa); // 不要忘了加ID

			ll.addView(dots[i]);
		}
		// Starting state is page 0: no backward arrow, and no forward arrow when there is only one
		// photo.
		img_left.setVisibility(View.GONE);
		if (photosize == 1) {
			img_center.setVisibility(View.GONE);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= photosize)
			return;
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Rejects out-of-range indexes and repeats; for example with photosize 3, index 3 and the
		// current index both return at once.
		if (positon < 0 || positon > photosize - 1 || currentIndex == positon)
			return;
		// 把他变成灰色
		dots[positon].setEnabled(false);
		// 修改他的上一个
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;

		img_center.setVisibility(View.VISIBLE);
		img_left.setVisibility(View.VISIBLE);

		if (currentIndex == 0) {
			img_left.setVisibility(View.GONE);
		}

		// With a single photo the index is both 0 and photosize - 1, so both arrows are hidden.
		if (currentIndex == photosize - 1) {
			img_center.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Holds the index of the page at the left edge while scrolling; once the pager settles, it
		// is the page shown.
		position = arg0;
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left:
			// arrowScroll moves one page; the dots then update through onPageSelected.
			vp.arrowScroll(View.FOCUS_BACKWARD);
			break;
		case R.id.img_center:
			vp.arrowScroll(View.FOCUS_FORWARD);
			break;
		case R.id.img_right:
			finish(); // 退出界面
			break;
		case R.id.aaa: // 底部小点图片
			// This local hides the field; the field changes later through onPageScrolled when the
			// pager moves.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_show_picture);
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
		// 这是设置方向的 和退出键的
		img_left.setOnClickListener(this);
		img_rtght.setOnClickListener(this);
		img_center.setOnClickListener(this);

		findViewById(R.id.img_dele).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除
				Intent i = new Intent();
				// Returns the intent's index or the last page scrolled to, which the caller
				// receives as the page to remove.
				i.putExtra("position", position);
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

	@Override
	protected void dealProcessLogic() {

	}
}

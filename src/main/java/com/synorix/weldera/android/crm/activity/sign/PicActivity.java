/*
 * Shows the device's image albums in a grid and passes the user's picked images back to the
 * caller. AlbumHelper supplies the albums, and the first album named "weldera" is dropped. Tapping
 * an album copies its images into the static list with their selection cleared. It then opens
 * PicItemActivity for a result and passes list_size along. When that screen returns RESULT_OK, its
 * "picList" string becomes this activity's own result and the activity finishes. onDestroy
 * recycles grid bitmaps and clears the shared static fields.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.ImageBucketAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.ImageBucket;
import com.synorix.weldera.android.crm.model.ImageItem;
import com.synorix.weldera.android.crm.utils.AlbumHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是显示所有图片的相册
 *
 */

public class PicActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	AlbumHelper helper;
	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自建适配器
	/**
	 * Static, so it outlives this instance; onDestroy recycles and nulls it if it is set.
	 */
	public static Bitmap bimap;
	private int list_size;

	private final int PIC_CODE = 100;

	/**
	 * Static holder for the images of the album just tapped. It is rebuilt on every tap and
	 * cleared and nulled in onDestroy.
	 */
	public static List<ImageItem> list;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_image_bucket);
	}

	@Override
	protected void findViewById() {
		// Caller's limit, defaulting to 12 when the extra is absent. It is passed on unchanged to
		// PicItemActivity.
		list_size = getIntent().getIntExtra("list_size", 12);
		gridView = (GridView) findViewById(R.id.gridview);
		// back is an inherited field; setListener makes it finish this screen.
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);

		findViewById(R.id.to_hand).findViewById(R.id.function_button)
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name))
				.setText("相册");
	}

	@Override
	protected void defineView() {
		// The shared helper is initialised with the application context rather than the activity,
		// so it does not hold on to this screen.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		initData();
		initView();
	}

	private void initData() {
		dataList = helper.getImagesBucketList(false);
		// Only the first bucket named "weldera" is dropped. The loop breaks right after remove so
		// the for-each iterator never advances over the changed list.
		for (ImageBucket imageBucket : dataList) {
			if (imageBucket.bucketName.equals("weldera")) {
				dataList.remove(imageBucket);
				break;
			}
		}
	}

	/**
	 * 初始化相册，
	 */
	private void initView() {
		adapter = new ImageBucketAdapter(PicActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PicActivity.this,
						PicItemActivity.class);
				intent.putExtra("list_size", list_size);
				// A new ArrayList is made on each tap, but addAll copies references. So clearing
				// isSelected below also resets the flags on the album's own ImageItem objects.
				list = new ArrayList<ImageItem>();
				list.addAll(dataList.get(position).imageList);
				for (ImageItem imageItem : list) {
					imageItem.isSelected = false;
				}
				startActivityForResult(intent, PIC_CODE);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only an OK result from the PicItemActivity request is forwarded; on cancel this album
		// grid stays open.
		if (resultCode == RESULT_OK && requestCode == PIC_CODE) {
			String picList = intent.getStringExtra("picList");

			Intent data = new Intent();
			data.putExtra("picList", picList);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void dealProcessLogic() {
		// All loading happens here, through defineView, which fetches the albums and builds the
		// grid.
		defineView();
	}

	@Override
	protected void onDestroy() {
		// Runs before the layout is replaced so the grid's child views still hold their drawables.
		recycleBitmap();
		dataList.clear();
		dataList = null;

		if (list != null)
			list.clear();
		list = null;

		if (bimap != null) {
			bimap.recycle();
			bimap = null;
		}
		// Swapping in an empty layout detaches the grid and its images before super.onDestroy.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	// view回收图片代码
	private void recycleBitmap() {
		if (gridView != null) {
			// Only child views the grid currently has laid out are counted, so albums scrolled out
			// of view are not visited.
			int count = gridView.getChildCount();
			for (int i = 0; i < count; i++) {
				// Assumes every grid child contains an ImageView with id image.
				ImageView img = (ImageView) gridView.getChildAt(i).findViewById(R.id.image);
				if (img != null) {
					Drawable bm = img.getDrawable();
					if (bm != null && bm instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) bm;
						Bitmap b = bd.getBitmap();
						if (b != null && !b.isRecycled()) {
							b.recycle();
						}
					}
				}
			}
		}
	}
}

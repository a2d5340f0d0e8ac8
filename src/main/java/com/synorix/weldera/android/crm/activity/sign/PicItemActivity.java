/*
 * Shows the images of one album, taken from the static PicActivity.list, as a grid where each tap
 * toggles a tick, and returns the ticked image paths to the caller. The isSelected flags live on
 * the shared ImageItem objects, so they outlast this screen. A tap is refused when it would push
 * list_size plus the ticked count past MAX. Each change calls defineView, which updates the
 * "完成(n)" label and redraws the grid. The finish button builds the JSON result, prepares the
 * static Bimp state and closes.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.model.Bimp;
import com.synorix.weldera.android.crm.model.ImageItem;
import com.synorix.weldera.android.crm.utils.PicUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册中的图片（PicActivity.list），点选后"完成"返回 picList：选中图片路径的 JSON 数组。
 * 签到已有 list_size 张时，最多再选 12 - list_size 张。
 */
public class PicItemActivity extends BaseActivity {

	private static final int MAX = 12;

	private GridView gridView;
	private TextView function_text;
	private List<ImageItem> dataList;
	/**
	 * How many pictures the sign already has; 0 when the caller passes none.
	 */
	private int list_size;
	/**
	 * Ticks made on this screen; starts at 0 and moves by one per accepted tap.
	 */
	private int selected;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_image_grid);
	}

	@Override
	protected void findViewById() {
		list_size = getIntent().getIntExtra("list_size", 0);
		// Same list object as PicActivity.list, not a copy, so flags set here are seen there too.
		dataList = PicActivity.list;
		gridView = (GridView) findViewById(R.id.gridview);
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		// Hides the button's first child, so only the count text shows.
		function_button.getChildAt(0).setVisibility(View.GONE);
		function_text = (TextView) function_button.findViewById(R.id.function_text);
		function_text.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.to_hand).findViewById(R.id.title_name)).setText("选择图片");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		function_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toFinish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = dataList.get(position);
				// Only ticking is capped; unticking is always allowed. With list_size 10 and
				// selected 2, 10 + 2 >= 12, so a third tick shows the toast and changes nothing.
				if (!item.isSelected && list_size + selected >= MAX) {
					Toast.makeText(context, getString(R.string.activity_error_pic_max), Toast.LENGTH_SHORT).show();
					return;
				}
				item.isSelected = !item.isSelected;
				selected += item.isSelected ? 1 : -1;
				defineView();
			}
		});
	}

	@Override
	protected void defineView() {
		function_text.setText("完成(" + selected + ")");
		// The first call installs the adapter; later calls only ask the grid to redraw.
		if (gridView.getAdapter() == null) {
			gridView.setAdapter(new ImageGridAdapter());
		} else {
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	protected void dealProcessLogic() {
		defineView();
	}

	private void toFinish() {
		// Paths are added in grid order and include every ticked item in the list, whichever
		// screen ticked it.
		JSONArray picList = new JSONArray();
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				picList.put(item.imagePath);
			}
		}
		// SignAddActivity drops Bimp.drr when it closes: the next sign starts a fresh list.
		if (Bimp.drr == null) {
			Bimp.drr = new ArrayList<String>();
			Bimp.max = 0;
		}
		// Tells the sign screen that it is returning from the album.
		Bimp.act_bool = true;
		Intent data = new Intent();
		// Sent as a string, e.g. ["/a.jpg","/b.jpg"]; "[]" when nothing is ticked.
		data.putExtra("picList", picList.toString());
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_image_grid, null);
			}
			ImageItem item = dataList.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// The tag remembers which item a recycled view already shows, so the decode is skipped
			// when it is the same item.
			if (image.getTag() != item) {
				image.setTag(item);
				// Decodes a copy scaled down to about 90x90 and then turns it by the photo's EXIF
				// angle.
				image.setImageBitmap(PicUtil.adjustPhotoRotation(PicUtil.getSmallBitmap(item.imagePath, 90, 90),
						PicUtil.readPictureDegree(item.imagePath)));
			}
			// Set on every call, because a recycled view may still show the tick of another item.
			convertView.findViewById(R.id.isselected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

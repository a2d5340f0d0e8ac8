/*
 * Feeds a fixed list of page views to a ViewPager. When the adapter is built with a context, it
 * starts an image load for each page as the page is created. instantiateItem writes the page index
 * into the shared params map under "postnum" and passes it, with the page's image view and
 * mHandler, to GetBitMap. Messages sent to mHandler then set the bitmap, dismiss the progress
 * dialog, or on BUSI close all activities and open the login screen. The one-argument constructor
 * leaves context null, so that path never starts a load.
 */
package com.synorix.weldera.android.crm.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.synorix.weldera.R;
import com.synorix.weldera.android.app.LoginActivity;
import com.synorix.weldera.android.app.SysApplication;
import com.synorix.weldera.android.crm.model.BitmapData;
import com.synorix.weldera.android.crm.utils.GetBitMap;

import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends PagerAdapter
{
	/**
	 * What-codes compared in mHandler's switch. Only UPDATEDATA is passed to GetBitMap here.
	 */
	private final int UPDATEDATA = 1;
	private final int BUSI = 2;
	private final int NULL_DATA = 3;

	private ProgressDialog pd;
	private List<View> views;
	private Context context;
	/**
	 * One shared map that instantiateItem changes, so "postnum" always holds the index of the most
	 * recently created page.
	 */
	private Map<String, Object> params;

	public ViewPagerAdapter(ProgressDialog pd, List<View> views,
			Context context, Map<String, Object> params)
	{
		this.pd = pd;
		this.views = views;
		this.context = context;
		this.params = params;
	}

	public ViewPagerAdapter(List<View> views)
	{
		this.views = views;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2)
	{
		((ViewPager) arg0).removeView(views.get(arg1));
	}

	@Override
	public void finishUpdate(View arg0)
	{
		arg0.postInvalidate();
	}

	@Override
	public int getCount()
	{
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1)
	{

		((ViewPager) arg0).addView(views.get(arg1), 0);

		if (context != null)
		{
			// Must be set before the add call, because GetBitMap receives the same map instance.
			params.put("postnum", arg1);
			// 异步加载当前页的图片
			GetBitMap.instance().add(pd, context, mHandler, UPDATEDATA,
					(ImageView) views.get(arg1).findViewById(R.id.image),
					params);

		}
		return views.get(arg1);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// instantiateItem returns the page view itself as its key, so a plain identity comparison
		// matches pages.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1)
	{
	}

	@Override
	public Parcelable saveState()
	{
		// No pager state is saved, and restoreState ignores whatever it gets.
		return null;
	}

	@Override
	public void startUpdate(View arg0)
	{
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, normally
	 * the UI thread, so image views can be updated here.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case UPDATEDATA:

				Bundle bundle = msg.getData();

				// The "bitmap" entry holds both the target ImageView and the loaded image. A null
				// result skips the update but still dismisses the dialog.
				BitmapData bitmapData = bundle.getParcelable("bitmap");

				if (bitmapData != null && bitmapData.bitmap != null)
				{

					bitmapData.imageView.setImageBitmap(bitmapData.bitmap);

				}

				pd.dismiss();

				break;

			case BUSI:
				// 销毁当前页面
				Activity ac = (Activity) context;
				// The current activity is finished and all tracked activities are closed before
				// the login screen starts with FLAG_ACTIVITY_CLEAR_TOP.
				ac.finish();
				// 跳转到登录页
				Intent busyintent = new Intent(ac, LoginActivity.class);
				busyintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 关闭所有activity
				SysApplication.getInstance().exitAllActivity();

				ac.startActivity(busyintent);
				pd.dismiss();

				Toast.makeText(ac, ac.getString(R.string.line_busi),
						Toast.LENGTH_SHORT).show();
				break;

			case NULL_DATA:
				pd.dismiss();
				break;
			}
		}
	};
}

/*
 * Intro screen that pages through four inflated layouts in a ViewPager, decoding each page's image
 * when the pager instantiates that page. A click on the container in the fourth layout saves the
 * current version code as the first-install marker under installation_environment and returns to
 * IndexActivity, which then finds a matching marker and goes on to the update check. install_lists
 * holds one drawable ID per page, in the same order as views.
 */
package com.synorix.weldera.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.utils.PicUtil;
import com.weldera.android.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallinfoActivity extends Activity {
	
	private ViewPager viewpager;
	private List<View> views;
	private int num = 0;
	/**
	 * One map per page with its drawable ID under "img"; its index must line up with views, since
	 * instantiateItem reads both by position.
	 */
	private List<Map<String, Object>> install_lists;
	private Map<String, Object> install_maps;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installinfo);
		init_installData();
		viewpager = (ViewPager)findViewById(R.id.installinfoViewpager);
		
		View view1 = View.inflate(InstallinfoActivity.this, R.layout.layout_installinfo_a, null);
		View view2 = View.inflate(InstallinfoActivity.this, R.layout.layout_installinfo_b, null);
		View view3 = View.inflate(InstallinfoActivity.this, R.layout.layout_installinfo_c, null);
		View view4 = View.inflate(InstallinfoActivity.this, R.layout.layout_installinfo_d, null);
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		
		// 为ViewPager填充视图
		viewpager.setAdapter(paAdapter);
		
		// The finish control is looked up in the fourth page's layout, so it is reached by swiping
		// to the last page.
		LinearLayout infocLl = (LinearLayout) view4.findViewById(R.id.infocLl);
		// setting onclick
		infocLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> map  = new HashMap<String, String>();
				// The version code as a decimal string, so 13 becomes "13", the same form
				// IndexActivity compares against.
				map.put("installation_is_first", new StringBuilder(String.valueOf(getAppVersionCode())).toString());
				// 保存到Xml配置文件
				SharedPrefUtil.saveShareMsg(InstallinfoActivity.this,"installation_environment", map);
				Intent intent = new Intent(InstallinfoActivity.this,
						IndexActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void init_installData() {
		
		install_lists  = new ArrayList<Map<String, Object>>();
		install_maps = new HashMap<String, Object>();
		install_maps.put("img", R.drawable.infoa_a);
		install_lists.add(install_maps);
		
		install_maps = new HashMap<String, Object>();
        install_maps.put("img", R.drawable.infob_b);
        install_lists.add(install_maps);
        
        install_maps = new HashMap<String, Object>();
        install_maps.put("img", R.drawable.infoc_c);
        install_lists.add(install_maps);
        
        install_maps = new HashMap<String, Object>();
        install_maps.put("img", R.drawable.infod_d);
        install_lists.add(install_maps);
        
	}
	
	/**
	 * Returns 0 when the package lookup fails, in which case "0" is saved as the marker.
	 */
	private int getAppVersionCode() {
		int versionCode = 0;
		PackageManager pm = getPackageManager();
		try {
			// getPackageName()表示获取当前apk包的包名，后面参数表示也是一个系统给定的标记， 此处表示获取基本信息即可，没有其他特殊需求。
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			// 获取版本号
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	//定义适配器
	PagerAdapter paAdapter=new PagerAdapter() {
	
		//判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the page view itself, so an identity comparison is enough.
			return arg0 ==  arg1;
		}
		//获取要滑动的控件的数量
		public int getCount() {
			return views.size();
		}
		//移除页面
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Removes the page view by position; it stays in views so instantiateItem can add it
			// again later.
			container.removeView(views.get(position));
		}
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		public Object instantiateItem(ViewGroup container, int position) {
			// Decodes this position's drawable each time the page is created, then adds the same
			// prebuilt view back into the container and returns it as the page object.
			Bitmap btp = PicUtil.readBitMap(InstallinfoActivity.this, (Integer) install_lists.get(position).get("img"));
			ImageView imageview = (ImageView) ((LinearLayout) views.get(position)).findViewById(R.id.install_img);
			imageview.setImageBitmap(btp);
			container.addView(views.get(position));
			return views.get(position);
		}
	};
	
}

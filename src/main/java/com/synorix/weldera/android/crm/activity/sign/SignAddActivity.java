/*
 * Builds a new sign-in entry from free text, the device location, pictures and customer tags, then
 * saves it to the server. onCreate starts the location client and sets up the picture grid, and
 * dealProcessLogic's server reply decides through defineView whether customer tagging is enabled.
 * A save is queued from the function button to the handler, which validates the text and calls
 * action to post the text, tags and address. If the server returns an id, putPicInfo compresses,
 * watermarks and uploads each picture in turn, and tofinish then deletes the temporary folder.
 * Shared state ties the steps together: list holds picture paths, nameInfo holds tags in text
 * order, toCustomer says whether an address is held, and isAction blocks back, keys and a second
 * save while a request runs.
 */
package com.synorix.weldera.android.crm.activity.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.Adapter.SigImgsAdapter;
import com.synorix.weldera.android.crm.activity.BaseActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerListForSignActivity;
import com.synorix.weldera.android.crm.model.Bimp;
import com.synorix.weldera.android.crm.model.ImageCache;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.AboutPhone;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.android.crm.utils.NetUtil;
import com.synorix.weldera.android.crm.utils.PicUtil;
import com.synorix.weldera.android.crm.view.KeyboardLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click arrives at onClick and is dispatched by view id. The remaining overrides
 * (getContext, loadViewLayout, findViewById, setListener, dealProcessLogic, defineView) fill
 * BaseActivity's hooks.
 */
public class SignAddActivity extends BaseActivity implements View.OnClickListener{

	private TextView add_registration_location;
	private ImageView del;
	private EditText add_registration_text;
	private ProgressDialog pd;

	/**
	 * When false, MyInputFilter passes the next input through unchanged and then resets this to
	 * true. That lets the programmatic "#name# " insert keep its # characters.
	 */
	private boolean type = true;//用于判断输入"#"的状态

	private KeyboardLayout rl;
	private RelativeLayout bottom_in;
	private RelativeLayout bottom_left;
	private RelativeLayout bottom_right;
	private ImageView image_in;
	private ImageView image_left;
	private ImageView image_right;
	private TextView customer_button;

	/**
	 * Name of the temporary folder created by createImageFile(null) for upload copies. It stays
	 * null until the first picture is uploaded, and tofinish deletes the folder only when it is
	 * set.
	 */
	private String weldera;

	/**
	 * Pictures shown in the grid and uploaded in this order. Each map has "img" (every save_Data
	 * call shown passes null) and "img_url", the file path. The same list object is handed to
	 * SigImgsAdapter.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Each map holds "name" (the customer name wrapped in #), "num" (its length including both #)
	 * and "id". The order must match the order the tags appear in the text, because selectNameInfo
	 * and setAtImageSpan search forward from the previous match.
	 */
	private List<Map<String, Object>> nameInfo;//存放关联客户信息
	private Map<String, Object> nameIf;//暂时存放关联客户信息
	private GridView mGridView;
	private HorizontalScrollView hScrollView;
	private SigImgsAdapter sigImgsAdapter;
	private AdapterView.OnItemClickListener sigImgsClick;
	/**
	 * Total pixel width of the one-row grid. setGridView also uses it as the scroll target so the
	 * newest picture shows.
	 */
	private int gridviewWidth;

	/**
	 * Folder relative to the external storage root where camera shots are written.
	 */
	private final String CAMERA = "DCIM/Camera";

	//拍照生成的图片文件路径
	private String newurl;

	/**
	 * Created and registered in onCreate, started by toLocation, stopped by showLocation once an
	 * address is shown or the attempts run out, and unregistered in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	//坐标值
	private String tempcoor="bd09ll";
	/**
	 * signXpoint holds longitude and signYpoint latitude, as MyLocationListener stores them.
	 * showLocation copies them out of json as strings.
	 */
	private String signXpoint = "";
	private String signYpoint = "";
	private String signAddress = "";
	/**
	 * Location type code of the last result as a string. It is shown in the failure message.
	 */
	private String error = "";
	/**
	 * Id of the sign returned by the first successful save. Once set, action skips the text save
	 * and resumes uploading pictures from img_num.
	 */
	private String signID;
	private String signContent = "";

	/**
	 * Request codes that onActivityResult uses to tell the four child screens apart.
	 */
	private final int CUSTOMER_CODE = 400;
	private final int CAPTURE_CODE = 300;
	private final int IMAGE_CODE = 200;
	private final int PIC_CODE = 100;
	
	/**
	 * Copies of the last coordinates, passed to the customer list. They stay empty strings until a
	 * location result arrives.
	 */
	private String currentXpoint = "";
	private String currentYpoint = "";

	/**
	 * Set in beforeTextChanged. Until the first edit it is null, and selectNameInfo then returns
	 * null.
	 */
	private String beforeText;//记录修改前现有的内容

	/**
	 * 为true时表示未获取到签到地点，提交时不附带地址信息
	 */
	private Boolean toCustomer = true;

	//客户提醒功能是否有权限
	private Boolean customerPermission;

	/**
	 * Must run before any result arrives, because it creates list and the grid's adapter and click
	 * listener. A device without a camera only gets a toast; the buttons stay active.
	 */
	private void theCamera(){
		initData();
		mGridView.setAdapter(sigImgsAdapter);
		mGridView.setOnItemClickListener(sigImgsClick);
		if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			Toast.makeText(context, R.string.activity_error_email, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sigImgsAdapter.notifyDataSetChanged();
				setGridView();
				break;
			// Empty text is rejected only when no address is held and no picture is attached. For
			// example, empty text with an address present passes, is replaced by the default word,
			// and is then checked for emoji. Each rejection dismisses the progress dialog, which
			// onClick showed before queuing this message.
			case 2:

				signContent = add_registration_text.getText().toString().trim();
				if (signContent.length() == 0&&toCustomer) {
					if(list.size()<1){
						pd.dismiss();
						Toast.makeText(context,getString(R.string.activity_error_sign), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				if (signContent.length() > 999) {
					Toast.makeText(context, getString(R.string.activity_error_sign_max), Toast.LENGTH_SHORT).show();
					pd.dismiss();
					break;
				}
				if (signContent.length() == 0) {
					signContent = "签到";
				}
				if(isEmoStr(signContent)){
					Toast.makeText(context, getString(R.string.activity_error_str), Toast.LENGTH_SHORT).show();
					pd.dismiss();
					break;
				}
				action();
				break;
			// With no address held, the first tap restarts locating and marks the address as
			// present. Later taps slide the delete icon in or out and attach or detach its click
			// handler to match.
			case 3:
				if(toCustomer){
					//点击获取地址按钮
					toCustomer = false;
					toLocation();
				}else{
					if(del.getVisibility()==View.VISIBLE){
						del.startAnimation(AnimationUtils.loadAnimation(SignAddActivity.this,R.anim.push_left_in_));
						del.setVisibility(View.GONE);
						del.setOnClickListener(null);
					}else{
						del.startAnimation(AnimationUtils.loadAnimation(SignAddActivity.this,R.anim.push_left_in));
						del.setVisibility(View.VISIBLE);
						del.setOnClickListener(SignAddActivity.this);
					}
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Swaps each bottom icon between its pressed and normal drawable on down and up. Returning
	 * false lets the click listener still fire.
	 */
	View.OnTouchListener signbuttonOnTouc = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView im = (ImageView) v;
			int imgUP = 0;
			int imgDOWN = 0;
			switch (v.getId()) {
			case R.id.del:
				imgDOWN = R.drawable.del_;
				imgUP = R.drawable.del;
				break;
			case R.id.image_left:
				imgDOWN = R.drawable.iconfont_picture_;
				imgUP = R.drawable.iconfont_picture;
				break;
			case R.id.image_in:
				imgDOWN = R.drawable.iconfont_camera_;
				imgUP = R.drawable.iconfont_camera;
				break;
			case R.id.image_right:
				imgDOWN = R.drawable.iconfont_customer_;
				imgUP = R.drawable.iconfont_customer;
				break;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				im.setImageResource(imgUP);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				im.setImageResource(imgDOWN);
			}
			return false;
		}
	};

	/**
	 * Recycles grid bitmaps while the views still exist, before the references are cleared. The
	 * static Bimp fields are nulled because statics outlive this instance.
	 */
	@Override
	protected void onDestroy() {
		recycleBitmap();
		ImageCache.destroy();
		list=null;
		nameInfo=null;
		sigImgsAdapter=null;
		bottom_right=null;
		bottom_left=null;
		bottom_in=null;
		image_right=null;
		image_left=null;
		image_in=null;
		Bimp.drr=null;
		Bimp.bmp=null;
		// Stopping and unregistering the listener keeps further location callbacks from reaching
		// this finished activity.
		if(mLocationClient!=null){
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}
		mLocationClient=null;
		pd=null;
		rl=null;
		signID=null;
		hScrollView=null;
		newurl=null;
		sigImgsClick=null;
		signID = null;
		currentXpoint = null;
		currentYpoint = null;
		mGridView = null;
		// Replacing the content view drops the old view tree from the window before the collection
		// request.
		setContentView(R.layout.view_null);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// function_button is used right after super.onCreate, so the base class must have assigned
		// it by then. Its first child is hidden and its text label is shown with the save caption.
		function_button.getChildAt(0).setVisibility(View.GONE);
		((TextView)function_button.findViewById(R.id.function_text)).setText("保存");
		function_button.findViewById(R.id.function_text).setVisibility(View.VISIBLE);

		// The client and listener must exist before toLocation, which sets options on
		// mLocationClient and starts it.
		mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
		mLocationClient.registerLocationListener(myListener); //注册监听函数
		mLocationClient.requestLocation();

		pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(false);
		pd.setTitle("提示");
		pd.setMessage(getString(R.string.dialog_text));
		nameInfo = new ArrayList<Map<String, Object>>();
		toLocation();
		theCamera();
		//首先清除之前生成的图片
		File[] childFiles = Environment.getExternalStorageDirectory().listFiles();
		// Leftover temporary folders are removed here. createImageFile(null) names them "weldera"
		// plus yyyyMMdd_HHmmss, which is 7 + 15 = 22 characters, so only names of that length
		// containing "weldera" are matched.
		for (int i = 0; childFiles != null && i < childFiles.length; i++) {
			if(childFiles[i].getName().length() == 22){
				if(childFiles[i].getName().indexOf("weldera")!=-1){
					PicUtil.delete(this,childFiles[i]);
				}
			}
		}
	}

	/**
	 * Creates a fresh picture list and adapter. A tap on a thumbnail opens SignAddPicturesActivity
	 * with its position, the count and every path. A deletion there comes back under IMAGE_CODE
	 * with the position to remove.
	 */
	public void initData() {
		list = new ArrayList<Map<String, Object>>();
		sigImgsAdapter = new SigImgsAdapter(this,list);
		sigImgsClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent itt = new Intent(context,SignAddPicturesActivity.class);
				itt.putExtra("position", position);
				itt.putExtra("photosize", list.size());
				JSONArray ja = new JSONArray();
				for (Map<String, Object> map : list) {
					ja.put(map.get("img_url").toString());
				}
				// The paths travel as one JSON array string, in list order, so the position sent
				// above indexes into it.
				itt.putExtra("newurl", ja.toString());
				startActivityForResult(itt, IMAGE_CODE);
			}
		};
	}

	/**
	 * The camera writes the full-size shot into the empty file passed as EXTRA_OUTPUT. Its path is
	 * kept in newurl by createImageFile and read back under CAPTURE_CODE.
	 */
	private void addCamera(){
		//在指定目录内创建一个图片文件
		File imageFile = createImageFile(CAMERA);
		if(imageFile == null){
			Toast.makeText(context, "文件夹空", Toast.LENGTH_LONG).show();
		}
		//定义Intent对象
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//如果需要返回拍照原始图片数据，则需加入目标文件路径。如果不加入，则默认返回缩略图信息
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
		startActivityForResult(takePictureIntent, CAPTURE_CODE);
	}

	
	/**
	 * Names the file by the current time to the second, so two calls in the same second produce
	 * the same name. createNewFile then returns false and the toast shows. Every call also
	 * overwrites newurl, including calls from putPicInfo.
	 */
	private File createImageFile(String cameraDir) {
		// 创建一个日期格式
		File image = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		//strDate作为该文件的名字，以yyyyMMdd_HHmmss的格式存储的时间方便查找
        String strDate = dateFormat.format(new Date());
		// A null directory means the upload temp folder. Its name is kept in weldera so later calls
		// reuse it and tofinish can delete it.
		if(cameraDir == null){
			cameraDir = "weldera"+strDate;
			weldera = cameraDir;
		}
		//在SD卡的根目录下创建照片存储文件夹
		File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),cameraDir);
		//判断文件夹是否存在
		if(!destDir.exists()){
			//如果不存在该文件夹，则创建之
			if(!destDir.mkdirs()){
				Toast.makeText(this, "创建失败，请重试，或重启手机。", Toast.LENGTH_LONG).show();
			}
		}
		String suffix = ".jpg";
		//创建该存储路径下的存放文件jpg
        image = new File(destDir.getPath() + File.separator + strDate+suffix);
        try {
			if(!image.createNewFile()){
				Toast.makeText(this, "创建失败，请重试，或重启手机。", Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			Toast.makeText(this, "创建失败，请重试，或重启手机。", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
        //将该文件的存储路径保存，供Intent调用
        newurl = image.getAbsolutePath();
        return image;
	}
	
	/**
	 * Only RESULT_OK is handled, so a cancelled camera or picker adds nothing to list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			// The picture path comes from newurl, which addCamera set before launching the camera.
			// The entry is appended, then message 1 redraws the grid.
			if(requestCode==CAPTURE_CODE){
				if(newurl==null){
					Toast.makeText(this, "相机错误，请重试", Toast.LENGTH_LONG).show();
					return;
				}
				// 添加图片后需将gridview显示出来，以便查看
				hScrollView.setVisibility(View.VISIBLE);
				if(!android.os.Environment.getExternalStorageState().equals(    
                        android.os.Environment.MEDIA_MOUNTED)){
                    Toast.makeText(context, "sd卡不可用", Toast.LENGTH_LONG).show();
                    return;
                }
				save_Data(null,newurl);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			// The picker returns paths as a JSON array in "picList". They are appended to Bimp.drr
			// while it holds fewer than 12. The posted runnable then copies entries from index
			// Bimp.max to the end into list, advancing Bimp.max, so paths copied earlier are not
			// added twice. Example: max 2 and drr size 5 adds indexes 2, 3 and 4 and leaves max at
			// 5.
			if (requestCode == PIC_CODE) {
				// 添加图片后需将gridview显示出来，以便查看
				hScrollView.setVisibility(View.VISIBLE);
				String picList = data.getStringExtra("picList");
				if (Bimp.act_bool) {
					Bimp.act_bool = false;
				}
				JSONArray ja;
				try {
					ja = new JSONArray(picList);
					for (int i = 0; i < ja.length(); i++) {
						if (Bimp.drr.size() < 12) {
							Bimp.drr.add(ja.get(i).toString());
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						while (Bimp.max != Bimp.drr.size()) {
							final String path = Bimp.drr.get(Bimp.max);
							save_Data(null,path);
							Bimp.max++;
						}
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				});
			}
			// A position of -1 means the preview deleted nothing. Otherwise that entry is removed
			// and the strip is hidden once list is empty.
			if(requestCode==IMAGE_CODE){
				int position = data.getIntExtra("position", -1);
				if(position!=-1){
					list.remove(position);
					if (list.size() == 0)
						hScrollView.setVisibility(View.GONE);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}

			// A customer already tagged (same id) is ignored. Otherwise "#name#" is inserted at
			// the cursor, and its index in nameInfo is chosen so the list stays in text order: the
			// first existing tag starting at or after the cursor gives the index to insert before.
			// Since 0 means "append", a found index 0 or a cursor at 0 is carried as -1 and mapped
			// back to 0. Example: text "#A# hi #B# ", cursor 4, offsets {0:0,7:1} gives index 1,
			// so nameInfo becomes [A, new, B].
			if(requestCode==CUSTOMER_CODE){
				String tmpCidStr = data.getStringExtra("customerID");
				String tmpNameStr = data.getStringExtra("customerName");
				
				if(!idForIndex(tmpCidStr)){
					tmpNameStr = "#"+tmpNameStr+"#";
					int curIndex = add_registration_text.getSelectionStart();
					int newNum = 0;
					Map<String,Object> maps = selectNameInfo();
					if(maps!=null){//只有在输入内容后才会进行对比
						if(curIndex!=0){
							for(int i = curIndex;i<beforeText.length();i++){
								if(maps.get(""+i)!=null){
									newNum = Integer.valueOf(maps.get(""+i).toString());
									if(newNum==0){
										newNum=-1;
									}
									break;
								}
							}
						}else
							newNum=-1;
					}
					
					nameIf = new HashMap<String,Object>();
					nameIf.put("name",tmpNameStr);
					nameIf.put("num",tmpNameStr.length());
					nameIf.put("id",tmpCidStr);
					if(newNum!=0)
						nameInfo.add((newNum==-1)?0:newNum, nameIf);
					else
						nameInfo.add(nameIf);
					// Lets the inserted tag pass MyInputFilter with its # intact. The filter
					// matches only a source that is exactly "#", so this longer insert does not
					// reopen the picker.
					type = false;
					add_registration_text.getText().insert(curIndex, tmpNameStr+" ");
					// Redraws every tag, including the new one, as an image.
					setAtImageSpan(nameInfo);
				}
			}
		}
	}

	/**
	 * Returns true when a tag with this customer id is already in nameInfo. tmpCidStr must be
	 * non-null, since equals is called on it.
	 */
	private boolean idForIndex(String tmpCidStr){
		boolean dt = false;
		if(nameInfo!=null && nameInfo.size()!=0){
			for (Map<String, Object> map1 : nameInfo) {
				if(tmpCidStr.equals(map1.get("id"))){
					dt = true;
					break;
				}
			}
		}
		return dt;
	}
	
	/**
	 * 保存数据
	 */
	private void save_Data(Bitmap bitmap,String img_url){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("img", bitmap);
		map.put("img_url", img_url);
		list.add(list.size(), map);
	}

	@Override
	protected Context getContext() {
		// Also stores this activity in the context field that the rest of the class uses.
		context = this;
		return this;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_registration);
		
	}

	@Override
	protected void findViewById() {
		mainBody = (RelativeLayout) findViewById(R.id.main_body);
		// Back, function button and title come from the included header layout, so they are looked
		// up inside it.
		back = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.back);
		function_button = (LinearLayout) findViewById(R.id.to_hand).findViewById(R.id.function_button);
		TextView tv = ((TextView)findViewById(R.id.to_hand).findViewById(R.id.title_name));
		tv.setText(getString(R.string.add_sign));
		add_registration_location = (TextView) findViewById(R.id.add_registration_location);
		del = (ImageView) findViewById(R.id.del);
		add_registration_text = (EditText) findViewById(R.id.add_registration_text);

		hScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_listview);
		mGridView = (GridView) findViewById(R.id.grid);

		rl = (KeyboardLayout) findViewById(R.id.sign_layout);
		bottom_in = (RelativeLayout) findViewById(R.id.bottom_in);
		bottom_left = (RelativeLayout) findViewById(R.id.bottom_left);
		bottom_right = (RelativeLayout) findViewById(R.id.bottom_right);
		customer_button = (TextView) findViewById(R.id.customer_button);
		image_in = (ImageView) findViewById(R.id.image_in);
		image_left = (ImageView) findViewById(R.id.image_left);
		image_right = (ImageView) findViewById(R.id.image_right);
	}

	/**
	 * The same touch listener serves all four icons. Focusing the text field hides the picture
	 * strip.
	 */
	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		function_button.setOnClickListener(this);
		add_registration_location.setOnClickListener(this);
		del.setOnClickListener(this);
		del.setOnTouchListener(signbuttonOnTouc);

		image_in.setOnClickListener(this);
		image_left.setOnClickListener(this);
		image_right.setOnClickListener(this);

		image_in.setOnTouchListener(signbuttonOnTouc);
		image_left.setOnTouchListener(signbuttonOnTouc);
		image_right.setOnTouchListener(signbuttonOnTouc);

		add_registration_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if (hScrollView.getVisibility() == View.VISIBLE) {
						hScrollView.setVisibility(View.GONE);
					}
				}
			}
		});

		// After the keyboard hides, the strip goes invisible and then gone 10 ms later. When the
		// keyboard shows, it reappears after 10 ms, but only if pictures exist.
		rl.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3://键盘隐藏
					if (hScrollView.getVisibility() == View.VISIBLE) {
						hScrollView.setVisibility(View.INVISIBLE);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							hScrollView.setVisibility(View.GONE);
						}
					}, 10);
					break;

				case -2://键盘弹出
					if(list.size()!=0){
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hScrollView.setVisibility(View.VISIBLE);
							}
						}, 10);
					}
					break;
				}
			}
		});
	}

	/**
	 * Lays the grid out as a single row with one column per picture. For example, three pictures
	 * at 90 dp each make a grid 270 dp wide. With no pictures, both the width and the column count
	 * are 0.
	 */
	private void setGridView() {
		int size = list.size();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		gridviewWidth = AboutPhone.dip2px(this, 90) * size;
		int itemWidth = AboutPhone.dip2px(this, 90);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		mGridView.setLayoutParams(params); // 重点
		mGridView.setColumnWidth(itemWidth);
		mGridView.setHorizontalSpacing(1); // 间距
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(size); // 重点
		// Scrolls to the far end so the newest picture is visible. The delay lets the new width be
		// laid out before scrolling.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				hScrollView.scrollTo(gridviewWidth, 0);
			}
		}, 500);
	}

	/**
	 * Asks the server whether customer tagging is allowed and calls defineView with the answer. If
	 * parsing throws, defineView is never called.
	 */
	@Override
	protected void dealProcessLogic() {
		ykRequest.setContext(context);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.sign_appadd);	
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					customerPermission =  (Boolean) JsonParser.parserJsonData(resultObject.toString(), "customerPermission");
					defineView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, getString(R.string.dialog_text));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the location label queues message 3 after 300 ms. Removing pending message 2
		// also drops a save queued in the last 500 ms.
		case R.id.add_registration_location:
			handler.removeMessages(2);
			Message msgs = Message.obtain();
			msgs.what = 3;
			//延迟发送消息
			handler.sendMessageDelayed(msgs,300);
			break;
		// Discards the last location result and marks the address as absent, so action sends blank
		// address fields. toDelLocation resets the label.
		case R.id.del:
			json = null;
			toCustomer = true;
			toDelLocation();
			break;
		case R.id.image_left:
			// More than 11 means twelve pictures are already held. The SD card must exist and its
			// free-space check must return a positive value, otherwise the tap does nothing.
			if(list.size()>11){
				Toast.makeText(this, getString(R.string.activity_error_pic_max), Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (!AboutPhone.ExistSDCard())
					break;
				if(!(AboutPhone.getSDFreeSize(3)>0))
					break;
			}
			Intent PicActivityIntent = new Intent(this,PicActivity.class);
			// Sends the current count so the picker knows how many are already attached.
			PicActivityIntent.putExtra("list_size", list.size());
			startActivityForResult(	PicActivityIntent, PIC_CODE);
			break;
		case R.id.image_in:
			if(list.size()>11){
				Toast.makeText(this, getString(R.string.activity_error_pic_max),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!AboutPhone.ExistSDCard())
				break;
			if(!(AboutPhone.getSDFreeSize(3)>0))
				break;
			addCamera();
			break;
		case R.id.image_right:
			toCustomer();
			break;
		case R.id.back:
			// Back works only while no save or upload is running.
			if (isAction)
				finish();
			break;
		case R.id.function_button:
			// Shows the progress dialog at once and validates 500 ms later in the handler.
			// Repeated taps within that time leave a single queued save.
			if (isAction) {
				pd.show();
				handler.removeMessages(2);
				Message msg = Message.obtain();
				msg.what = 2;
				//延迟发送消息
				handler.sendMessageDelayed(msg, 500);
			}
			break;
		}
	}
	
	//跳转到关联客户页面
	private void toCustomer(){
		// With coordinates present, the customer list opens at once. Otherwise it waits 3 s behind
		// a progress dialog so the listener can fill them, then opens with whatever is held, which
		// may still be empty strings.
		HideKeyboard();
		if(!currentXpoint.equals("") && !currentYpoint.equals("")){
			Intent customerActivityIntent = new Intent(this,CustomerListForSignActivity.class);
			customerActivityIntent.putExtra("currentXpoint", currentXpoint);
			customerActivityIntent.putExtra("currentYpoint", currentYpoint);
			startActivityForResult(customerActivityIntent, CUSTOMER_CODE);
		}else{
			showProgressDialog(getString(R.string.dialog_text));
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Intent customerActivityIntent = new Intent(SignAddActivity.this,CustomerListForSignActivity.class);
					customerActivityIntent.putExtra("currentXpoint", currentXpoint);
					customerActivityIntent.putExtra("currentYpoint", currentYpoint);
					startActivityForResult(customerActivityIntent, CUSTOMER_CODE);
					closeProgressDialog();
				}
			}, 3000);
		}
	}
	
	//回收键盘
	private void HideKeyboard(){
		// KeyBoard reports whether the input method is active at all, not for this field only.
		if(KeyBoard(add_registration_text)){
			InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(add_registration_text.getWindowToken(), 0);  
		}
	}
	
	public static boolean KeyBoard(EditText edittext){
		boolean isActive = false;
		InputMethodManager imm  = (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			isActive = true;
		}
		return isActive;
	}

	// 点击获取地址--变成删除按钮
	private void toLocation() {
		// Clicks on the label are detached while locating. The attempt counter i restarts from
		// zero, because showLocation gives up once it exceeds 5.
		add_registration_location.setText("正在获取地址");
		add_registration_location.setOnClickListener(null);
		//重置定位次数
		i = 0;
		InitLocation();
		mLocationClient.start();

	}

	// 点击删除按钮--变成获取地址
	private void toDelLocation() {
		// Restores the grey "tap to locate" label and icon, hides the delete icon and makes the
		// label clickable again.
		add_registration_location.setText("点击获取地址");
		add_registration_location.setTextColor( getResources().getColor(R.color.grey));
		add_registration_location.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.location_a), null, null, null);
		del.setVisibility(View.GONE);
		del.setOnClickListener(null);
		add_registration_location.setOnClickListener(this);
	}
	/**
	 * 将客户名称、名称长度、id分别通过","连接
	 * @return String[]{names, nums, ids}
	 */
	private String [] MyToString(){
		// Strips the # pair from each name and subtracts 2 from its length, then joins the three
		// fields with commas in nameInfo order. Example: tags "#Acme#" (num 6) and "#Bo#" (num 4)
		// give "Acme,Bo", "4,2" and the two ids. With no tags, all three are empty strings.
		String names = "";
		String nums = "";
		String ids = "";
		if(nameInfo.size()!=0){
			for (Map<String,Object> nameMap : nameInfo) {
				names+=nameMap.get("name").toString().substring(1,nameMap.get("name").toString().length()-1)+",";
				nums +=(Integer.valueOf(nameMap.get("num").toString())-2)+",";
				ids+=nameMap.get("id")+",";
			}
			if(!names.equals("")){
				names = names.substring(0, names.length()-1 );
				nums = nums.substring(0,nums.length()-1);
				ids = ids.substring(0, ids.length()-1);
			}
		}
		return new String []{names,nums,ids};
	}
	private void action() {
		// Without a network the dialog is closed, but the request is still made.
		if (!NetUtil.hasNetwork(getContext())) {
			pd.dismiss();
		}
		// Blocks back, keys and further saves until a callback sets this back to true.
		isAction = false;
		// A sign already created by an earlier save only needs its remaining pictures.
		if (signID != null && !"".equals(signID) && img_num < list.size()) {
			putPicInfo(list.get(img_num).get("img_url").toString(), signID);
			return;
		}
		ykRequest.setContext(context);
		params.put("signContent", signContent);
		
		String[] customerData = MyToString();
		params.put("customerNames", customerData[0]);
		params.put("customerNameNums", customerData[1]);
		params.put("customerIDs", customerData[2]);
		// With no address held, the three address fields are sent blank rather than left out.
		if(toCustomer){
			params.put("signAddress", "");
			params.put("signXpoint", "");
			params.put("signYpoint", "");
		}else{
			params.put("signAddress", signAddress);
			params.put("signXpoint", signXpoint);
			params.put("signYpoint", signYpoint);
		}
		
		// A picture upload from an earlier attempt leaves "file" in the shared params. Removing it
		// keeps the text save from carrying a file.
		params.remove("file");
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.sign_appsave);
		// A null result or the error value re-enables saving. On the branch that reads an id,
		// pictures start uploading from img_num; with no pictures the activity finishes at once.
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					if(resultObject == null){
						pd.dismiss();
						isAction = true;
						Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}else {
						JSONObject jsonobj=new JSONObject(resultObject.toString());
						if ("mblbacklist".equals(jsonobj.getString("resultData_for_app"))) {
							signID = (String) JsonParser.parserJsonData(resultObject.toString(), "id");
							if (list.size()>0 && signID!=null && !"".equals(signID)) {
								//保存成功后开始上传图片
								putPicInfo(list.get(img_num).get("img_url").toString(), signID);
							}else{
								//只保存文字信息成功，则关闭dialog，提示
								pd.dismiss();
								Toast.makeText(context, "签到新建成功。", Toast.LENGTH_SHORT).show();
								tofinish();
							}
						}else if("mblerrorrequest".equals(jsonobj.getString("resultData_for_app"))){
							//错误提示
							Toast.makeText(context, jsonobj.getString("errorMsg_for_app"), Toast.LENGTH_SHORT).show();
							pd.dismiss();
							isAction = true;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, "");
	}
	
	
	/**
	 * Index of the next picture to upload and the count already uploaded. It survives a failed
	 * attempt, so a later save resumes from it.
	 */
	int img_num = 0;
	/**
	 * Uploads one picture, and its callback starts the next one, so uploads run strictly one at a
	 * time. The chain stops when img_num reaches the list size, the next path is null, or the
	 * server reports no space; each stop calls tofinish.
	 */
	private void putPicInfo(final String path,final String signID){
		if(!pd.isShowing())
			pd.show();
		//获取图片属性
		int img_size = 40;
		// Devices at SDK 14 or later pass 80 instead of 40 as the compression setting to
		// PicUtil.getimage.
		if (AboutPhone.getAndroidSDKVersion() >= 14)
			img_size = 80;
		// The EXIF rotation is passed to getimage with the size. If ExifInterface cannot open the
		// file, its attributes stay null and no camera text is added.
		int degree = PicUtil.readPictureDegree(path);
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String dates = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
		String name = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_MAKE);
		String model = exifInterface == null ? null : exifInterface.getAttribute(ExifInterface.TAG_MODEL);
		// Make and model are joined and every space is removed. Example: make "Foo Co" and model
		// "X 1" give "FooCoX1".
		String makeModel = ((name == null ? "" : name) + (model == null ? "" : model)).replace(" ", "");
		// The watermark date is the file's last-modified time, not the EXIF date.
		Date date = new Date(new File(path).lastModified());
		//将图片压缩，防止上传过大出错
		Bitmap pic = PicUtil.getimage(path,degree,img_size);
		// The first call makes the weldera folder. Each compressed, watermarked copy goes there, so
		// the picked or captured original is never overwritten.
		String path1 = createImageFile(weldera).getPath();
		//给图片添加水印
		pic = PicUtil.watermarkBitmap(context, pic, null,DateUtil.getTypeData("yyyy年M月d日",date), dates == null || dates.equals("null") ? "" : makeModel);
		
		PicUtil.saveImageToGallery(context, pic, path1);
		// file and signID stay in the shared params after this call. action removes "file" before
		// its next text save.
		params.put("file", new File(path1));
		params.put("signID", signID);
		ykRequest.setParams(params);
		ykRequest.setUrl(R.string.signphoto_appPhotoSave);
		getDataFromServer(ykRequest, new DataCallback<Object>() {
			@Override
			public void processData(Object resultObject, boolean resultBoolean) {
				try {
					if(resultObject == null){
						//图片上传失败，关闭处理中窗口
						pd.dismiss();
						isAction = true;
						Toast.makeText(getContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}else {
						JSONObject jsonobj=new JSONObject(resultObject.toString());
						if ("mblNoSpace".equals(jsonobj.getString("resultData_for_app"))) {
							//空间已满，提示已上传的图片数量
							Toast.makeText(context, 
									"空间已满,已成功上传" + img_num + "张图片",
									Toast.LENGTH_SHORT).show();
							pd.dismiss();
							//转向finish
							tofinish();
						}else{
							// Counted only on success, so the no-space message reports the
							// pictures uploaded before it.
							img_num++;
							if(img_num < list.size() && list.get(img_num).get("img_url")!=null){
								//图片上传成功,但是还有图片需要上传,则继续上传下一张
								putPicInfo(list.get(img_num).get("img_url").toString(), signID);
							}else{
								//没有图片>再次提示保存全部成功
								Toast.makeText(context, 
										"已成功上传" + img_num + "张图片，签到新建成功。",
										Toast.LENGTH_SHORT).show();
								pd.dismiss();
								//转向finish
								tofinish();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isAction = true;
				}
			}
		}, "");
	}

	/**
	 * bitmap转byte[]
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {
		// Encodes at JPEG quality 100. Closing a ByteArrayOutputStream has no effect, so
		// toByteArray still returns all bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
		}
	
	/**
	 * Deletes only the upload-copy folder; the originals in the camera folder or gallery are left.
	 * It then opens the sign list and closes this screen.
	 */
	private void tofinish(){
		//退出的时候，删除生成的临时图片文件夹
		if(weldera!=null){
			PicUtil.delete(context, new File(Environment.getExternalStorageDirectory(), weldera));
		}
		closeProgressDialog();
		startActivity(new Intent(this,SignListActivity.class));
		finish();
	}

	@Override
	protected void defineView() {
		// A null permission counts as denied. Only when it is allowed do the # filter and the
		// tag-tracking watcher get attached; otherwise the customer button is hidden.
		if(customerPermission != null && customerPermission){
			customer_button.setText(in_map.get("customer"));
			add_registration_text.setFilters(new InputFilter[]{new MyInputFilter()});
			add_registration_text.addTextChangedListener(textWatcher);
		}else{
			bottom_right.setVisibility(View.GONE);
		}
	}

	/**
	 * json holds the last location result packed by MyLocationListener. i counts callbacks since
	 * toLocation reset it.
	 */
	JSONObject json = null;
	int i = 0;
	
	//判断是否需要继续定位
	public void showLocation(){
		// Only the listed location type codes count as usable; any other code sets the counter
		// past the limit, so the failure branch runs at once. A usable code with an address shows
		// it, stops the client and marks the address as present. A usable code without an address
		// leaves the client running, and the sixth callback then reaches the failure branch.
		if (json != null) {
			try {
				error = json.getString("error");
				signAddress = json.optString("addrStr", null);
				signXpoint = json.getString("signXpoint");
				signYpoint = json.getString("signYpoint");
				currentXpoint = signXpoint;
				currentYpoint = signYpoint;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("61".equals(error) || "65".equals(error) || "66".equals(error)|| "67".equals(error) || "68".equals(error) || "161".equals(error)) {
				if (signAddress != null && signXpoint != null && signYpoint != null) {
					add_registration_location.setText(signAddress);
					add_registration_location.setTextColor(getResources().getColor(R.color.sign_location_green));
					add_registration_location.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.location_b), null, null, null);
					if (mLocationClient != null) {
						mLocationClient.stop();
					}
					toCustomer = false;
				}
				add_registration_location.setOnClickListener(this);
			}else{
				i = 6;
			}
			if (i > 5) {
				// Clearing json makes later calls ignore results until new ones arrive, and
				// toCustomer true means a save carries no address.
				json = null;
				add_registration_location.setText("获取不到定位信息,请检查 网络或GPS,error："+error);
				if (mLocationClient != null) {
					mLocationClient.stop();
				}
				add_registration_location.setOnClickListener(this);
				del.setOnClickListener(null);
				del.setVisibility(View.GONE);
				toCustomer = true;
			}
		}
	}

	//LocationMode定位精度
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;

	/**
	 * 百度地图LocationClient
	 */
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);//设置定位模式
		option.setCoorType(tempcoor);//设置返回的定位结果坐标系
		// A 1000 ms scan span gives about one callback per second until stop, so the limit of six
		// callbacks lasts roughly six seconds.
		int span=1000;
		option.disableCache(true);
		option.setNeedDeviceDirect(true);
		option.setPriority(1);//设置获取位置信息的优先方式
		option.setScanSpan(span);//设置发起连续定位请求的间隔
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Latitude is stored as Y and longitude as X. A null address removes the key from the
			// JSON object, which makes optString in showLocation return null.
			json = new JSONObject();
			try {
				json.put("error", location.getLocType());
				json.put("addrStr", location.getAddrStr());
				json.put("signYpoint", location.getLatitude());
				json.put("signXpoint", location.getLongitude());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			i = i + 1;
			showLocation();
		}
	}
	
	/**
	 * Typing a lone "#" or full-width "＃" opens the customer picker. Other input has both signs
	 * turned into spaces, so tags can only come from the picker. Example: typing "#" opens the
	 * picker and inserts a space. Input equal to the whole current text passes unchanged; this is
	 * how setAtImageSpan's full-text reset keeps its tags, because setting text also runs filters.
	 */
	private class MyInputFilter implements InputFilter{
		@Override
		public CharSequence filter(CharSequence source, int start, int end,	Spanned dest, int dstart, int dend) {
			CharSequence dt = null;
			if (source.toString().equalsIgnoreCase("＃")||source.toString().equalsIgnoreCase("#")){
				//添加客户（跳转到客户列表并返回要加的客户）
				toCustomer();
			}
			
			if(type && !add_registration_text.getText().toString().equals(source.toString())){
				dt = source.toString().replace("＃", " ").toString().replace("#", " ");
			}else{
				type = true;
				dt = source;
			}
			return dt;
		}
	}
	
	/**
	 * 将输入框中的客户名称替换为图片显示
	 */
	private void setAtImageSpan(List<Map<String, Object>> nameStr) {  
		// Rebuilds the whole text as a SpannableString in which each tag in nameInfo is drawn as
		// an image of its name. Each search starts after the previous match, so repeated names map
		// to tags in list order. A name not found after that point gives -1 and setSpan throws;
		// the catch skips that tag.
		String tmp = String.valueOf(add_registration_text.getText());
		if(tmp.endsWith("#") || tmp.endsWith("#")){
			tmp = tmp.substring(0,tmp.length());
		}
		SpannableString ss = new SpannableString(tmp);  
		int end = 0;
		if(nameStr.size()>0){
			for (Map<String, Object> nameInfo : nameStr) {
				if(nameInfo!=null && nameInfo.get("name").toString().trim().length()>0){
					final Bitmap bmp=getNameBitmap(nameInfo.get("name").toString());
					if(tmp.indexOf(nameInfo.get("name").toString())>=0 && (tmp.indexOf(nameInfo.get("name").toString())+nameInfo.get("name").toString().length())<=tmp.length()){//解决输入#时，崩溃现象
						DynamicDrawableSpan d = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
							public Drawable getDrawable() {
								BitmapDrawable drawable = new BitmapDrawable(getResources(),bmp);  
								drawable.setBounds(0, 0, bmp.getWidth(),bmp.getHeight());  
								return drawable;
							}
						};
						try{
							ss.setSpan(d,tmp.indexOf(nameInfo.get("name").toString(), end),tmp.indexOf(nameInfo.get("name").toString(), end)+ nameInfo.get("name").toString().length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
							end = tmp.indexOf(nameInfo.get("name").toString(), end) + nameInfo.get("name").toString().length();
						}catch(Exception e){//如果出现异常，只打印，不处理
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Keeps the cursor and selection while the text is replaced.
		add_registration_text.setTextKeepState(ss);
	}
	/**
	 * 获取客户名字成图片
	 * @param name
	 * @return
	 */
	private Bitmap getNameBitmap(String name){
		// Draws the name in the tag color. The bitmap is as wide as the measured text and as tall
		// as the text bounds, with the baseline placed so descenders fit.
		Paint paint = new Paint();//设置画笔
		paint.setColor(getResources().getColor(R.color.blue_one));//设置颜色
		paint.setAntiAlias(true);//设置抗锯齿
		paint.setTextSize(getResources().getDimension(R.dimen.text_m));//以px设置文字字体大小
		Rect rect = new Rect();//rect对象
		rect.set(0,AboutPhone.sp2px(context,3.5f),0,AboutPhone.sp2px(context,3.5f));//设置四周的空白
		paint.getTextBounds(name, 0,name.length(), rect);//获取文字的边界
		int width = (int) paint.measureText(name);//获取字符串的长
		//当宽度大于屏幕宽时，截去中间的字符并以"..."代替
		if(width>AboutPhone.getPhoneWidth(context)-30){
			do{
				String textOne = name.substring(0,name.length()/2);
				String textTwo = name.substring(name.length()/2+2,name.length());
				name = textOne+textTwo;
				width = (int) paint.measureText(name+"...");//获取字符串的长
			}while(width>=AboutPhone.getPhoneWidth(context)-30);
			String textOne = name.substring(0,name.length()/2);
			String textTwo = name.substring(name.length()/2+1,name.length());
			name = textOne+"..."+textTwo;
		}
		Bitmap bmps = Bitmap.createBitmap(width, rect.height(), Bitmap.Config.ARGB_8888);//创建bitmap
		Canvas canvas = new Canvas(bmps);//创建画布
		canvas.drawText(name,rect.left,rect.height() - rect.bottom, paint);//画文字
		return bmps;
	}
	
	/**
	 * 判断数据的位置
	 * 
	 *  @return 
	 *    Map<String,Object> key:名称在内容中的起始位置 ；value:在nameInfo中的下标
	 */
	private Map<String,Object> selectNameInfo(){
		// Maps each tag's start offset in beforeText, as a string key, to its index in nameInfo.
		// Example: "#A# hi #B# " gives {"0":0, "7":1}. Returns null when beforeText is null or
		// empty.
		Map<String,Object> maps = null;
		if(beforeText!=null && !beforeText.equals("")){
			maps = new HashMap<String,Object>();
			int end = 0;
			Map<String,Object> nameMap = null;
			if(!beforeText.equals(""))
				for (int i = 0; i <nameInfo.size(); i++) {
					nameMap = nameInfo.get(i);
					end = beforeText.indexOf(nameMap.get("name").toString(), end);
					maps.put(end+"", i);
					end += nameMap.get("name").toString().length();
				}
		}
		return maps;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a shorter text counts as a deletion; a same-length replacement leaves nameInfo
            // untouched. The deleted offsets are checked from highest to lowest, so removing a
            // later tag does not shift the index of an earlier one. A tag is dropped only when its
            // first # is in the deleted range. Example: deleting offset 7 of "#A# hi #B# " removes
            // index 1.
            if(s.toString().length() < beforeText.length()){
                //代表删除了数据,判断删除了以名字开头的string的位置
                Map<String, Object> maps = selectNameInfo();
                beforeText = s.toString();
                for (int i = before+start-1; i >= start; i--) {
                    if(maps.get(""+i)!=null){
                        nameInfo.remove(Integer.parseInt(maps.get(""+i).toString()));
                    }
                }
            }
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			// Always runs before onTextChanged, so beforeText is set before that method reads it.
			beforeText = s.toString();
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                // While a save runs, every key is reported as unhandled and super is skipped, so
                // back does not close the screen.
                if(!isAction){
                        return false;
                }
                return super.onKeyDown(keyCode, event);
        }
	
	/**
	 * 释放图片资源
	 */
	private void recycleBitmap(){
		// 释放图片资源
		if(mGridView!=null){
			// Only the grid's current child views are visited, and only bitmaps not yet recycled
			// are released.
			int count = mGridView.getChildCount();  
			for(int i=0; i<count; i++){  
				//获取到子view  
				View view = mGridView.getChildAt(i);  
				//获取到子view上的imageview控件  
				ImageView img = (ImageView)view.findViewById(R.id.img);
				if(img!=null){
					Drawable drawable = img.getDrawable();
						if(drawable!=null && drawable instanceof BitmapDrawable){
							BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
							Bitmap bitmap = bitmapDrawable.getBitmap(); //获取到bitmap  
							if(bitmap!=null && !bitmap.isRecycled()){
								bitmap.recycle();
							}
						}
				}
			}
		}
	}
	
	/**
	 * Compresses path[0] without rotation and saves it to path[1], so path needs at least two
	 * entries.
	 */
	public class MyThread extends Thread{
		private String [] path;
		public MyThread(String [] path){
			this.path = path;
		}
		@Override
		public void run() {
			int img_size = 40;
			if (AboutPhone.getAndroidSDKVersion() >= 14)
				img_size = 80;
			//将图片压缩后保存
			Bitmap pic = PicUtil.getimage(path[0],0,img_size);
			PicUtil.saveImageToGallery(context, pic,path[1]);
		}
	}
}

/*
 * Loads sign photos in the background and delivers them to a UI Handler. add() puts a request on a
 * shared list and then submits a worker to a single-thread executor. Each worker removes requests
 * one by one and looks up the cache under the key "signID-postnum". On a cache miss it downloads
 * the photo, decodes it and caches it, then sends a Message that carries the bitmap and its
 * ImageView. Text replies and exceptions are turned into error codes and sent to the same Handler.
 */
package com.synorix.weldera.android.crm.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.model.BitmapData;
import com.synorix.weldera.android.crm.model.ImageCache;
import com.weldera.android.net.Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

// 异步获取网络图片的类

public class GetBitMap {
	
	// 单态
	private static GetBitMap mGetBitmap = null;
	
	/**
	 * Holds the first non-null ProgressDialog passed to add(); later dialogs are ignored.
	 */
	private ProgressDialog pdi;
	
	/**
	 * Written by add() on the caller's thread and read by the worker, so add() and remove() lock
	 * on this list.
	 */
	private List<BitMapMsg> mQueue = new ArrayList<BitMapMsg>();
	/**
	 * There is one worker thread, so workers run one after another. An earlier worker may drain
	 * requests that were added after it started, and the later workers then find the list empty.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private ImageCache imageCache;
	
	/**
	 * Shared across loop iterations; it is reset at the start of each request so a previous photo
	 * cannot leak into the next message.
	 */
	private Bitmap mybitmap = null;
	private Bitmap bitmap;
	
	private GetBitMap() {
		
	}
	
	public static class BitMapMsg {
		public Context mConext;
		public ProgressDialog pd;
		public Handler mHandler;
		public int mCode;
		public ImageView mImgView;
		public Map<String, Object> params;
		public Bitmap bitmap;
		public String path = "";
		public String text;
	}

	/**
	 * 单态模式
	 * 
	 * @return GetBitMap 实例
	 */
	public static GetBitMap instance() {

		// The instance is created lazily on the first call, and every later call returns that same
		// instance.
		if (mGetBitmap == null) {
			
			mGetBitmap = new GetBitMap();
		}

		return mGetBitmap;
	}

	
	public void add(Context context, Handler handler, int mCode, ImageView imv) {
		add(null, context, handler, mCode, imv, null);
	}
	
	/**
	 * 添加进队列，等待异步执行
	 * 
	 * @param pd
	 *            对话框对象,如果不需要可以null
	 */
	public void add(ProgressDialog pd, Context context, Handler handler, int mCode, ImageView imageView, Map<String, Object> params) {
		
		if (pdi==null) {
			pdi = pd;
		}
		BitMapMsg msg = new BitMapMsg();
		
		msg.mConext = context;
		msg.mHandler = handler;
		msg.mCode = mCode;
		// Copying the map keeps the queued request from changing if the caller edits its map
		// afterwards.
		msg.params = params == null ? null : new HashMap<String, Object>(params);
		msg.mImgView = imageView;
		msg.bitmap = bitmap;
		
		//获取图片
		msg.path =  context.getString(R.string.signphoto_appPhotoDownload);
		
		synchronized (mQueue) {
			mQueue.add(msg);
		}
		// The worker runs on a background thread; ThreadPost does not wait for it.
		ThreadPost(msg.path, msg.params);
	}
	
	// 生成键
	private static String generateKey(String fileId, int width, int height) {
		// For example, "abc", 100 and 50 give "abc_100x50".
		String ret = fileId + "_" + Integer.toString(width) + "x"
				+ Integer.toString(height);
		return ret;
	}
	
	/**
	 * Hands one worker that drains the queue to the executor, and returns without waiting.
	 */
	private void ThreadPost(final String url, final Map<String, Object> map) {
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() throws Exception {

				imageCache = ImageCache.getInstance();
				
				// 循环队列直至消失
				while (mQueue.size() > 0) {
					
					mybitmap = null;
					// 取bitmap对象
					BitMapMsg msg;
					// 安全移除
					synchronized (mQueue) {
						msg = mQueue.remove(0);
					}
					
					if (msg == null)
						continue;
					try {
					if (!msg.path.equals("")) {
						// The cache key joins the signID and postnum params with "-"; for example,
						// signID 7 and postnum 3 give "7-3".
						if (imageCache.getBitmap(msg.params.get("signID")+"-"+msg.params.get("postnum")) == null) {
							// 连接获取网络
							Object obj;
							
								// The reply is either image bytes or a JSON string describing why
								// no image came back.
								obj = Client.download(msg.path,msg.params);
							
							if (obj instanceof byte[]) {
								byte[] img = (byte[]) obj;
								if(img.length>0){
									//若图片太大，则进行缩放
									BitmapFactory.Options options=new BitmapFactory.Options();
									options.inJustDecodeBounds=false;
									// A sample size of 2 halves each side; for example, a
									// 2000x1000 photo decodes as 1000x500, a quarter of the
									// memory.
									options.inSampleSize=2;
									// Only payloads over 100000 bytes are downsampled; smaller
									// ones are decoded at full size.
									if(img.length>100000){
										//此处decode出来就是缩放后图片，其长和宽都是原图的1/2
										mybitmap = BitmapFactory.decodeByteArray(img, 0, img.length,options);
									}else{
										mybitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
									}
									
									imageCache.putBitmap(msg.params.get("signID")+"-"+msg.params.get("postnum"), mybitmap);
								}else{
									// An empty byte array sends a null bitmap with the original
									// code and caches nothing.
									mybitmap = null;
								}
								
							}else if(obj instanceof String){
								
								JSONObject js = new JSONObject(obj.toString());
								String appresult = null;
								
								if(!js.isNull("resultData_for_app")){
									appresult= js.getString("resultData_for_app");
								}
								
								if(appresult!=null&&"linebusy".equals(appresult)){
									msg.mCode = AppConstant.NET_FAILED;
								}
								if(appresult!=null&&"mblNoPhoto".equals(appresult)){
									msg.mCode = AppConstant.TIME_OUT;
								}
								
								mybitmap = null;
								
								// The message has no bitmap attached, and its code is the original
								// one unless one of the two results above replaced it.
								Message message = new Message();
								
								message.what = msg.mCode;
								msg.mHandler.sendMessage(message);
								
								// Returning here ends this worker; any requests still queued are
								// handled by the next worker submitted by add().
								return null;
							}else{
								
								mybitmap = null;
							}
						}else{
							
							mybitmap = imageCache.getBitmap(msg.params.get("signID")+"-"+msg.params.get("postnum"));
						}
						
						Message message = new Message();
						message.what = msg.mCode;
						
						// A success message is only sent when the request has an ImageView to put
						// the bitmap into.
						if (msg.mImgView != null) {
							BitmapData bitmapData = new BitmapData(mybitmap, msg.mImgView);
							message.getData().putParcelable("bitmap", bitmapData);
							msg.mHandler.sendMessage(message);
						} 
						
					}
					} catch (Exception e) {
						// The failing request is reported as TIME_OUT, and the loop goes on with
						// the remaining requests.
						e.printStackTrace();
						Message message = new Message();
						message.what = AppConstant.TIME_OUT;
						msg.mHandler.sendMessage(message);
					}
				}
				return null;
			}
		});
		mExecutor.execute(task);
	}

}

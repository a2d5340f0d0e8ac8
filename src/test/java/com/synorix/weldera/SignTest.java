/*
 * Exercises check-ins: filling in the place, linking customers by typing #, taking photos from the
 * camera and the album, saving and reading the day's list, and the cases where saving is refused.
 * It also covers the statistics screen: day, week and month views, photo counts, photo download,
 * the map and route planning. @Before takes the server, mounts storage, turns the camera feature
 * on and logs in as the sales user. A screen started for a result is read with startedForResult,
 * run with AppRun.start, and answered through receiveResult. The main looper is advanced with
 * idleFor so delayed posts can run.
 */
package com.synorix.weldera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.Places;
import com.synorix.weldera.android.app.HomeActivity;
import com.synorix.weldera.android.crm.activity.MapActivity;
import com.synorix.weldera.android.crm.activity.RoutePlanActivity;
import com.synorix.weldera.android.crm.activity.customer.CustomerViewActivity;
import com.synorix.weldera.android.crm.activity.sign.SignAddActivity;
import com.synorix.weldera.android.crm.activity.sign.SignListActivity;
import com.synorix.weldera.android.crm.activity.sign.SignPicturesActivity;
import com.synorix.weldera.android.crm.activity.statistics.StatisticsListActivity;
import com.synorix.weldera.android.crm.utils.DateUtil;
import com.synorix.weldera.server.CrmServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Check-ins with place, linked customers and photos; their photos, map and routes; sign statistics. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/** where the location stand-in puts the phone by default */
	private static final String HERE = "北京市东城区东长安街";

	private CrmServer server;
	private HomeActivity home;
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() throws Exception {
		server = AppRun.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera feature is on by default; one test turns it off for itself.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		home = LoginTest.login("sales", "sales1234");
	}

	@After
	public void locationBack() {
		// One test sets this property to make location lookup fail; clearing it lets the tests
		// after it get a place again.
		System.clearProperty("location.fail");
	}

	/**
	 * Opens the check-in tile and waits until the place shows HERE, so every caller starts with a
	 * place filled in.
	 */
	private SignAddActivity openSign() throws Exception {
		SignAddActivity sign = (SignAddActivity) CustomerTest.openTile(home, "签到");
		TextView location = (TextView) sign.findViewById(R.id.add_registration_location);
		AppRun.waitOnMain(() -> HERE.equals(location.getText().toString()), 10_000);
		return sign;
	}

	/** The intent a screen started for a result, taken off its list of started screens. */
	private static Intent startedForResult(Activity a) {
		// Peeking leaves the for-result entry in place, and getNextStartedActivity removes the
		// same start from the plain list, so later checks of started screens do not see it.
		Intent intent = shadowOf(a).peekNextStartedActivityForResult().intent;
		shadowOf(a).getNextStartedActivity();
		return intent;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running every post that falls due within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Saves the sign and returns the day's list it opens. */
	private static SignListActivity save(SignAddActivity sign) throws Exception {
		sign.findViewById(R.id.function_button).performClick();
		// The half-second idle lets the save's delayed steps run before waiting up to 10 s for the
		// list screen.
		idle(500);
		return (SignListActivity) AppRun.awaitNext(sign, 10_000);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> items(ListView list) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				items.add((Map<String, String>) adapter.getItem(i));
			}
		}
		return items;
	}

	private static Map<String, String> item(ListView list, String key, String value) {
		for (Map<String, String> item : items(list)) {
			if (value.equals(item.get(key))) {
				return item;
			}
		}
		// The message lists every data row, so a mismatch shows what the list did hold.
		throw new AssertionError("no row with " + key + "=" + value + " in " + items(list));
	}

	/**
	 * Writes a 64x48 image of one colour as a JPEG at quality 90, creating the folder first. The
	 * same helper fills both album pictures and camera output.
	 */
	private static File jpeg(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * The phone's picture library (MediaStore): its pictures are the files of the test; a file the
	 * platform hands to the camera (a file:// address, targetSdkVersion 22) gets a content address.
	 */
	public static class Pictures extends ContentProvider {
		/**
		 * These are the files the query lists, in order, with ids starting at 1. The list is
		 * static, so a test clears it before filling it.
		 */
		static final List<File> files = new ArrayList<File>();
		/**
		 * Maps each content address handed out by scan_file to the file it stands for.
		 */
		static final Map<Uri, File> scanned = new HashMap<Uri, File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				// Addresses are numbered 100 plus the count already handed out: the first is
				// .../100, the second .../101.
				Uri uri = Uri.parse("content://media/external/images/media/" + (100 + scanned.size()));
				scanned.put(uri, new File(arg));
				out.putParcelable(Intent.EXTRA_STREAM, uri);
			}
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA});
			for (int i = 0; i < files.size(); i++) {
				File dir = files.get(i).getParentFile();
				// Each row holds id i+1, a bucket id hashed from the folder path (so files of one
				// folder share a bucket), the folder name and the full file path.
				cursor.addRow(new Object[] {i + 1, dir.getPath().hashCode(), dir.getName(), files.get(i).getPath()});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, deletes and updates change nothing here; the library is only read.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void checkInWithPlaceAndLinkedCustomerShowsInTheDaysList() throws Exception {
		SignAddActivity sign = openSign();
		TextView location = (TextView) sign.findViewById(R.id.add_registration_location);
		// a tap on the place shows its remove button; removed, a tap finds it again
		location.performClick();
		// The short idle lets the tap's delayed handling show the remove button.
		idle(300);
		sign.findViewById(R.id.del).performClick();
		// Once the place is removed, the field shows the prompt to fetch it again.
		assertEquals("点击获取地址", location.getText().toString());
		location.performClick();
		idle(300);
		AppRun.waitOnMain(() -> HERE.equals(location.getText().toString()), 10_000);

		// typing # opens the customers to link, the nearby ones first
		EditText text = (EditText) sign.findViewById(R.id.add_registration_text);
		text.setText("今天拜访");
		// The caret is put at the end and # is inserted into the editable text; that insertion,
		// not setText, is what starts the customer picker.
		text.setSelection(text.length());
		text.getText().insert(text.getSelectionStart(), "#");
		Intent pick = startedForResult(sign);
		Activity customers = AppRun.start(pick);
		ListView list = (ListView) customers.findViewById(R.id.list_b_xListView);
		AppRun.waitOnMain(() -> CustomerTest.rows(list).size() > 0, 10_000);
		assertEquals(Arrays.asList("北京华信科技有限公司"), CustomerTest.rows(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The picker's result is handed back, and the text gains the customer's name between #
		// marks plus a trailing space.
		shadowOf(sign).receiveResult(pick, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
		assertEquals("今天拜访 #北京华信科技有限公司# ", text.getText().toString());

		SignListActivity day = save(sign);
		ListView rows = (ListView) day.findViewById(R.id.list_signadd_xListView);
		AppRun.waitOnMain(() -> items(rows).size() == 6, 10_000);
		// The row is found by its content without the trailing space the edit field held, so the
		// text is stored trimmed.
		Map<String, String> mine = item(rows, "signContent", "今天拜访 #北京华信科技有限公司#");
		assertEquals(HERE, mine.get("signAddress"));
		assertEquals("北京华信科技有限公司", mine.get("customerNames"));
		// The linked customer is kept by id and name, and photosize 0 records that no photo was
		// added.
		assertEquals("1", mine.get("customerIDs"));
		assertEquals("0", mine.get("photosize"));
	}

	@Test
	public void withoutACameraACheckInIsStillSaved() throws Exception {
		// Turning the camera feature off must not stop a check-in that has text from being saved.
		shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		SignAddActivity sign = openSign();
		((EditText) sign.findViewById(R.id.add_registration_text)).setText("今天拜访");
		ListView rows = (ListView) save(sign).findViewById(R.id.list_signadd_xListView);
		AppRun.waitOnMain(() -> items(rows).size() == 6, 10_000);
	}

	@Test
	public void photosFromCameraAndAlbumArePreviewedRemovedAndUploaded() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// Both lists are static, so they are cleared before two album pictures, red then blue, are
		// written and the provider is registered under MediaStore.AUTHORITY.
		Pictures.files.clear();
		Pictures.scanned.clear();
		Pictures.files.add(jpeg(new File(album, "red.jpg"), Color.RED));
		Pictures.files.add(jpeg(new File(album, "blue.jpg"), Color.BLUE));
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		SignAddActivity sign = openSign();
		GridView photos = (GridView) sign.findViewById(R.id.grid);

		sign.findViewById(R.id.image_in).performClick();
		Intent camera = startedForResult(sign);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent's EXTRA_OUTPUT is a content address from scan_file. The test finds the
		// file behind it and writes a green picture there, as the camera app would.
		File shot = jpeg(Pictures.scanned.get(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.GREEN);
		shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, new Intent());
		AppRun.waitOnMain(() -> photos.getAdapter().getCount() == 1, 10_000);

		// the album: its folders, then the pictures of one, two of them picked
		sign.findViewById(R.id.image_left).performClick();
		Intent albums = startedForResult(sign);
		Activity folders = AppRun.start(albums);
		GridView folderGrid = (GridView) folders.findViewById(R.id.gridview);
		// The folder grid names each folder by its bucket display name, here the Pictures folder.
		assertEquals("Pictures", ((TextView) folderGrid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		folderGrid.performItemClick(folderGrid.getChildAt(0), 0, 0);
		Intent pictures = startedForResult(folders);
		Activity picker = AppRun.start(pictures);
		GridView pictureGrid = (GridView) picker.findViewById(R.id.gridview);
		pictureGrid.performItemClick(pictureGrid.getChildAt(0), 0, 0);
		pictureGrid.performItemClick(pictureGrid.getChildAt(1), 1, 1);
		// Two picked pictures show as 完成(2) on the done button.
		assertEquals("完成(2)", ((TextView) picker.findViewById(R.id.function_text)).getText().toString());
		picker.findViewById(R.id.function_button).performClick();
		// Results pass back in a chain: picker to folders, which finishes itself, then folders to
		// the check-in screen, which now holds three photos.
		shadowOf(folders).receiveResult(pictures, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(folders.isFinishing());
		shadowOf(sign).receiveResult(albums, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		AppRun.waitOnMain(() -> photos.getAdapter().getCount() == 3, 10_000);

		// the red one previewed and removed
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent previewed = startedForResult(sign);
		Activity preview = AppRun.start(previewed);
		assertEquals(3, ((ViewGroup) preview.findViewById(R.id.indicator)).getChildCount());
		preview.findViewById(R.id.img_dele).performClick();
		shadowOf(sign).receiveResult(previewed, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		AppRun.waitOnMain(() -> photos.getAdapter().getCount() == 2, 10_000);
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < photos.getAdapter().getCount(); i++) {
			kept.add(((Map<?, ?>) photos.getAdapter().getItem(i)).get("img_url").toString());
		}
		// The camera shot and the blue picture remain, in the order they were added.
		assertEquals(Arrays.asList(shot.getPath(), Pictures.files.get(1).getPath()), kept);

		// saved with no text: "签到", the two photos uploaded one after the other
		SignListActivity day = save(sign);
		ListView rows = (ListView) day.findViewById(R.id.list_signadd_xListView);
		AppRun.waitOnMain(() -> items(rows).size() == 6, 10_000);
		// With no text entered, the row is found by its place instead.
		Map<String, String> mine = item(rows, "signAddress", HERE);
		assertEquals("2", mine.get("photosize"));
		assertEquals("签到", mine.get("signContent"));
		assertEquals("已成功上传2张图片，签到新建成功。", ShadowToast.getTextOfLatestToast());

		// the first photo back from the server: the camera's, as compressed and marked
		int at = items(rows).indexOf(mine) + 1;
		rows.setSelection(at);
		AppRun.waitOnMain(() -> true, 0);
		// getChildAt counts only visible rows, so the first visible position is subtracted.
		rows.getChildAt(at - rows.getFirstVisiblePosition()).findViewById(R.id.sign_img).performClick();
		ImageView first = (ImageView) AppRun.next(day).findViewById(R.id.view_pager).findViewWithTag(0);
		// The photo is read only once its 64-pixel-wide bitmap has loaded. The colour is checked
		// against ranges because JPEG compression changes pixel values.
		AppRun.waitOnMain(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64, 10_000);
		int pixel = ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(4, 4);
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
	}

	@Test
	public void saveIsRefusedWithNothingToSignOrTooLongAText() throws Exception {
		// With this property set, location fails and the place field shows the error text with its
		// code.
		System.setProperty("location.fail", "true");
		SignAddActivity sign = (SignAddActivity) CustomerTest.openTile(home, "签到");
		TextView location = (TextView) sign.findViewById(R.id.add_registration_location);
		AppRun.waitOnMain(() -> location.getText().toString().startsWith("获取不到定位信息"), 10_000);
		assertEquals("获取不到定位信息,请检查 网络或GPS,error：62", location.getText().toString());

		// Saving with neither text nor a place is refused with the activity_error_sign toast.
		sign.findViewById(R.id.function_button).performClick();
		idle(500);
		assertEquals(ctx.getString(R.string.activity_error_sign), ShadowToast.getTextOfLatestToast());

		// A text of 1000 characters is refused with the length toast. Neither refusal reaches the
		// server or starts a screen.
		char[] text = new char[1000];
		Arrays.fill(text, '访');
		((EditText) sign.findViewById(R.id.add_registration_text)).setText(new String(text));
		sign.findViewById(R.id.function_button).performClick();
		idle(500);
		assertEquals(ctx.getString(R.string.activity_error_sign_max), ShadowToast.getTextOfLatestToast());
		assertFalse(server.actions().contains("sign_appsave"));
		assertNull(shadowOf(sign).getNextStartedActivity());
	}

	/** The day's statistics from the home tile, the rows loaded. */
	private Activity statistics() throws Exception {
		Activity stats = CustomerTest.openTile(home, "统计");
		assertTrue(stats instanceof StatisticsListActivity);
		ListView list = (ListView) stats.findViewById(R.id.list_b_xListView);
		// Waits until at least two user headers are shown.
		AppRun.waitOnMain(() -> users(list).size() >= 2, 10_000);
		return stats;
	}

	@Test
	public void statisticsLeftBeforeTheirAnswerCloseQuietly() throws Exception {
		Activity shown = CustomerTest.openTile(home, "统计");
		// Counts the statistics requests made so far, so the wait below can see one more sent by
		// the second instance.
		int asked = Collections.frequency(server.actions(), "sign_appstatisticslist");
		// left before its answer arrives
		Robolectric.buildActivity(StatisticsListActivity.class, shown.getIntent()).create().destroy();
		// After the new request is logged, the sleep and the 3 s idle let its answer arrive after
		// the destroy. The test then passes as long as nothing throws.
		AppRun.waitOnMain(() -> Collections.frequency(server.actions(), "sign_appstatisticslist") > asked, 10_000);
		Thread.sleep(500);
		idle(3000);
	}

	/** the header of each user's timeline, as its row shows it */
	private static List<String> users(ListView list) {
		List<String> users = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Map) {
				// Each row is built fresh with no view to reuse, and only rows whose user_info is
				// visible count as a user's header.
				View row = adapter.getView(i, null, list);
				if (row.findViewById(R.id.user_info).getVisibility() == View.VISIBLE) {
					users.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
				}
			}
		}
		return users;
	}

	private static void swipe(View list, float dx) {
		// Unlike the swipe in the orders test, this one is centred on x=160. With dx=200, it moves
		// from 60 to 260 in 20 px steps.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160 - dx / 2, 100, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 160 - dx / 2 + dx * i / 10, 100, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 160 + dx / 2, 100, 0));
	}

	@Test
	public void statisticsByDayWeekAndMonthWithAJumpToAUser() throws Exception {
		Activity stats = statistics();
		ListView list = (ListView) stats.findViewById(R.id.list_b_xListView);
		TextView period = (TextView) stats.findViewById(R.id.date_time);
		// The expected period is today's date as yyyy-MM-dd, so the check depends on the clock.
		String today = LocalDate.now().toString();
		assertEquals(today, period.getText().toString());
		assertEquals(Arrays.asList("演示用户:本日签到0", "销售员:本日签到5"), users(list).subList(0, 2));

		// scrolled down, a jump to the first user brings the list back to it
		list.setSelection(list.getCount() - 1);
		AppRun.focusWhenNoDialog(stats);
		assertTrue(list.getFirstVisiblePosition() > 1);
		stats.findViewById(R.id.function_button).performClick();
		idle(1000);
		Intent pick = startedForResult(stats);
		Activity people = AppRun.start(pick);
		ListView names = (ListView) people.findViewById(R.id.list_g_ListView);
		names.performItemClick(names.getChildAt(0), 0, 0);
		// The picked person comes back as a customerID extra of "1".
		assertEquals("1", shadowOf(people).getResultIntent().getStringExtra("customerID"));
		shadowOf(stats).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
		AppRun.focusWhenNoDialog(stats);
		assertEquals(1, list.getFirstVisiblePosition());

		((RadioGroup) stats.findViewById(R.id.radio_date)).check(R.id.radio_date_w);
		AppRun.waitOnMain(() -> users(list).contains("销售员:本周签到5"), 10_000);
		// getSpecifiedWeek gives the week's first and last days. The last is shown without its
		// year, so "2016-10-16".substring(5) gives "10-16".
		String[] week = DateUtil.getSpecifiedWeek(today);
		assertEquals(week[0] + "~" + week[1].substring(5), period.getText().toString());
		idle(1000); // every answer of the switch to weeks is in before the swipe
		// a swipe to the right: the week before, when the other user checked in
		swipe(list, 200);
		AppRun.waitOnMain(() -> users(list).contains("演示用户:本周签到1"), 10_000);
		// The swipe to the right moves one period back, and the counts follow that week.
		assertEquals(Arrays.asList("演示用户:本周签到1", "销售员:本周签到0"), users(list).subList(0, 2));

		((RadioGroup) stats.findViewById(R.id.radio_date)).check(R.id.radio_date_m);
		AppRun.waitOnMain(() -> users(list).contains("销售员:本月签到5"), 10_000);
		// The month view shows the first seven characters of today, yyyy-MM.
		assertEquals(today.substring(0, 7), period.getText().toString());
	}

	/** "name count" of each bar, in the order shown */
	private static List<String> counts(ListView list) {
		List<String> counts = new ArrayList<String>();
		for (Map<String, String> item : items(list)) {
			counts.add(item.get("userName") + " " + item.get("count"));
		}
		return counts;
	}

	@Test
	public void photoCountsOfTheDaySortedByNumber() throws Exception {
		Activity stats = statistics();
		stats.findViewById(R.id.switch_pic_button).performClick();
		idle(1000);
		ListView bars = (ListView) stats.findViewById(R.id.list_pic_ListView);
		AppRun.waitOnMain(() -> counts(bars).size() >= 2, 10_000);
		// Unsorted, the bars come in the server's order.
		assertEquals(Arrays.asList("演示用户 0", "我自己 3"), counts(bars).subList(0, 2));

		// The order button sorts by count, highest first, and shows no_order_button, which
		// restores the first order.
		stats.findViewById(R.id.order_button).performClick();
		idle(300);
		assertEquals(Arrays.asList("我自己 3", "演示用户 0"), counts(bars).subList(0, 2));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.no_order_button).getVisibility());
		stats.findViewById(R.id.no_order_button).performClick();
		idle(300);
		assertEquals(Arrays.asList("演示用户 0", "我自己 3"), counts(bars).subList(0, 2));
	}

	@Test
	public void aCheckInsPhotosAreDownloaded() throws Exception {
		Activity stats = statistics();
		// the photo icon of the 09:10 check-in (id 1, two photos)
		stats.findViewById(R.id.list_b_xListView).findViewWithTag("1,2").performClick();
		idle(300);
		Activity pictures = AppRun.next(stats);
		assertTrue(pictures instanceof SignPicturesActivity);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.view_pager);
		ImageView first = (ImageView) pager.findViewWithTag(0);
		// Each picture is checked only after its 8-pixel-wide bitmap has loaded; img_center moves
		// on to the second one.
		AppRun.waitOnMain(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 8, 10_000);
		assertEquals(0xFFE53935, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(4, 4));
		pictures.findViewById(R.id.img_center).performClick();
		ImageView second = (ImageView) pager.findViewWithTag(1);
		AppRun.waitOnMain(() -> ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth() == 8, 10_000);
		assertEquals(0xFF1E88E5, ((BitmapDrawable) second.getDrawable()).getBitmap().getPixel(4, 4));
		// The server's action log shows the pictures were fetched by photo download.
		assertTrue(server.actions().contains("signphoto_appPhotoDownload"));
	}

	@Test
	public void aCheckInsPlaceOnTheMap() throws Exception {
		Activity stats = statistics();
		List<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT collects every view whose text contains the address; the first one
		// found is clicked.
		stats.findViewById(R.id.list_b_xListView).findViewsWithText((ArrayList<View>) found, "北京市海淀区中关村大街1号", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Activity map = AppRun.next(stats);
		assertTrue(map instanceof MapActivity);
		// The MapView is the first child of the mainBady container.
		MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.mainBady)).getChildAt(0);
		AppRun.waitOnMain(() -> view.findViewById(R.id.my_postion) != null, 10_000);
		assertEquals("北纬39.98300° 东经116.31000°", ((TextView) view.findViewById(R.id.my_postion)).getText().toString());
		// its marker hides the address, and shows it again
		LatLng place = new LatLng(39.983, 116.310);
		// Each tap on the marker toggles the address window, which the checks read through
		// my_postion.
		AppRun.tapMap(view, place);
		assertNull(view.findViewById(R.id.my_postion));
		AppRun.tapMap(view, place);
		assertNotNull(view.findViewById(R.id.my_postion));
	}

	private static RoutePlanActivity route(Intent intent) throws Exception {
		RoutePlanActivity route = (RoutePlanActivity) AppRun.start(intent);
		// Route planning is ready once no dialog is showing.
		AppRun.waitOnMain(() -> !AppRun.dialogShowing(), 10_000);
		return route;
	}

	/** What the info window over that point of the route's map says. */
	private static List<String> tapRoute(Activity route, LatLng point) throws Exception {
		MapView map = (MapView) route.findViewById(R.id.map);
		AppRun.tapMap(map, point);
		View window = map.findViewById(R.id.my_postion);
		// The info window must exist at the point tapped; its parent's visible texts are what the
		// window says.
		assertNotNull("nothing shown at " + point.latitude + "," + point.longitude, window);
		return AppRun.visibleTexts((View) window.getParent());
	}

	@Test
	public void routeToACustomerByCarBusAndOnFoot() throws Exception {
		Intent intent = new Intent(ctx, CustomerViewActivity.class);
		intent.putExtra("id", "1");
		Activity customer = AppRun.start(intent);
		List<View> found = new ArrayList<View>();
		customer.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, "北京市海淀区中关村大街1号", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		RoutePlanActivity route = route(shadowOf(customer).getNextStartedActivity());
		// The start point is the one the Places data is configured with.
		LatLng here = Places.configuredPoint();
		LatLng there = new LatLng(39.983, 116.310);

		// by car: the destination's window offers navigation in a map app
		assertEquals(Arrays.asList("北京市海淀区中关村大街1号", "导航"), tapRoute(route, there));
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		// Installing the map app's package makes navigation target it. The geo address drops the
		// trailing zero, since a double prints 116.310 as 116.31.
		shadowOf(ctx.getPackageManager()).installPackage(baiduMap);
		route.findViewById(R.id.dh).performClick();
		Intent navigate = shadowOf(route).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigate.getPackage());
		assertEquals("geo:39.983,116.31,北京市海淀区中关村大街1号", navigate.getData().toString());

		((RadioGroup) route.findViewById(R.id.radio)).check(R.id.radio_transit);
		AppRun.waitOnMain(() -> true, 0);
		// Switching the mode to transit, and then to walking, changes the text at the start point.
		assertTrue(tapRoute(route, here).get(0).startsWith("从" + HERE + "出发，向西北乘公交"));
		((RadioGroup) route.findViewById(R.id.radio)).check(R.id.radio_walk);
		AppRun.waitOnMain(() -> true, 0);
		assertTrue(tapRoute(route, here).get(0).startsWith("从" + HERE + "出发，向西北步行"));
	}

	@Test
	public void routeToAnAddressWithoutPointChoosesAmongSuggestions() throws Exception {
		// a record whose address has no point, as its view screen passes it
		Intent intent = new Intent(ctx, RoutePlanActivity.class);
		// With empty coordinates, the route screen first asks for a choice among address
		// suggestions.
		intent.putExtra("info", "{\"address\":\"中关村\",\"xpoint\":\"\",\"ypoint\":\"\"}");
		RoutePlanActivity route = route(intent);
		Intent suggestions = startedForResult(route);
		Activity choose = AppRun.start(suggestions);
		ListView list = (ListView) choose.findViewById(R.id.list_ListView);
		assertEquals(Arrays.asList("北京市东城区中关村站", "北京市东城区中关村路", "北京市东城区中关村大厦"),
				Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2)));
		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(route).receiveResult(suggestions, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		AppRun.waitOnMain(() -> true, 0);
		// The expected point is looked up in the same Places data the suggestion came from.
		LatLng chosen = Places.find("北京市", "中关村大厦").get(0).pt;
		assertEquals(Arrays.asList("中关村大厦", "导航"), tapRoute(route, chosen));
	}

	@Test
	public void routeToAnAddressWhosePointIsNullChoosesAmongSuggestions() throws Exception {
		// a record whose point the server sent as null, as its view screen passes it
		Intent intent = new Intent(ctx, RoutePlanActivity.class);
		// The string "null" in both coordinates is treated like empty ones, so the suggestions
		// screen is still started.
		intent.putExtra("info", "{\"address\":\"中关村\",\"xpoint\":\"null\",\"ypoint\":\"null\"}");
		assertNotNull(startedForResult(route(intent)));
	}
}

/*
 * Edits one product line of a check held as a string map: quantity, discount, discounted unit
 * price, date and note. The text watchers write each edit into itemMap. A severData method then
 * recomputes totalPrice and rewrites the other fields with the watchers detached. It also
 * re-validates, counting failures in verifyType. A price of zero switches to a reduced mode where
 * the discount field is disabled and only quantity and discounted price are linked. getVerifyInfo
 * and getAllData let the caller check the result and read back the normalized map.
 */
package com.synorix.weldera.android.crm.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synorix.weldera.R;
import com.synorix.weldera.android.crm.parser.JsonParser;
import com.synorix.weldera.android.crm.utils.PopupWindowUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProductCheckIten extends LinearLayout {

	private Context context;

	/**
	 * The caller's map itself, not a copy, so every watcher edit and getAllData change it in
	 * place.
	 */
	private Map<String, String> itemMap;

	private int[] location = new int[2];

	private View view;

	private TextView prodctcheck_name;

	private TextView prodctcheck_productName;

	private TextView prodctcheck_price;

	private TextView prodctcheck_afterDiscountPricej;

	private EditText prodctcheck_number;

	private EditText prodctcheck_discount;

	private EditText prodctcheck_discountPrice;

	private EditText prodctcheck_date;

	private EditText prodctcheck_transactionNote;

	private TextView prodctcheck_zktext;

	/**
	 * Holds the name passed in until initView labels the row, then serves as scratch for each
	 * value being checked or parsed.
	 */
	private String current;

	public ProductCheckIten(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ProductCheckIten(Context context, Map<String, String> map,ScrollView scrollView, String name) {
		super(context);
		this.context = context;
		this.scrollView = scrollView;
		this.current = name;
		// Order matters: getData needs itemMap, initView fills the fields before any watcher is
		// attached so those setText calls trigger nothing, and initListener needs the fields.
		initData(map);
		initView();
		initListener();
	}

	/**
	 * Unit price cached at construction; the discount watchers use it after getAllData has removed
	 * "price" from the map.
	 */
	private String price;

	private void initData(Map<String, String> map) {
		itemMap = map;
		price = getData("price", "0");
	}

	private void initView() {
		view = inflate(context, R.layout.layout_productcheck_view, this);
		prodctcheck_name = (TextView) view.findViewById(R.id.prodctcheck_mc);
		prodctcheck_productName = (TextView) view
				.findViewById(R.id.prodctcheck_cpmc);
		prodctcheck_price = (TextView) view.findViewById(R.id.prodctcheck_dj);
		prodctcheck_afterDiscountPricej = (TextView) view
				.findViewById(R.id.prodctcheck_zkzj);
		prodctcheck_number = (EditText) view.findViewById(R.id.prodctcheck_num);
		prodctcheck_discount = (EditText) view.findViewById(R.id.prodctcheck_zk);
		prodctcheck_discountPrice = (EditText) view
				.findViewById(R.id.prodctcheck_zhdj);
		prodctcheck_date = (EditText) view.findViewById(R.id.prodctcheck_rq);
		prodctcheck_transactionNote = (EditText) view
				.findViewById(R.id.prodctcheck_jybz);
		prodctcheck_zktext = (TextView) findViewById(R.id.prodctcheck_zktext);
		
		prodctcheck_name.setText(current + "名称");
		prodctcheck_productName.setText(this.getData("productName", ""));
		prodctcheck_price.setText(JsonParser.formatNumber((this.getData("price", "")), 3));
		prodctcheck_discount.setText(getData("discount", "0"));
		
		// A stored price longer than 19 characters shows the error icon and fails verification
		// even before any edit.
		current = getData("actualCostPrice", "");
		if (current.length() > 19) {
			img = (ImageView) ((View) prodctcheck_discountPrice.getParent()
					.getParent()).findViewById(R.id.err);
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_max), location);
			verifyType++;
		}
		prodctcheck_discountPrice.setText(current);
		// A literal "null" string from the data is shown as an empty date.
		prodctcheck_date.setText(getData("date", "").equals("null") ? ""
				: getData("date", ""));
		prodctcheck_transactionNote.setText(getData("description", ""));
		prodctcheck_number.setText(getData("quantity", ""));
		prodctcheck_afterDiscountPricej.setText(JsonParser.formatNumber(
				this.getData("totalPrice", ""), 3));
	}

	private ScrollView scrollView;

	private void initListener() {
		// Zero price, e.g. "0" or "0.00", means no discount can be derived, so discount is cleared
		// and disabled and the reduced watchers are used.
		if (Double.valueOf(this.getData("price", "")) == 0) {
			// No watcher is attached yet, so clearing the discount here changes nothing in the
			// map.
			prodctcheck_discount.setText("");
			prodctcheck_zktext.setTextColor(Color.rgb(217, 217, 217));
			prodctcheck_discount.setHintTextColor(Color.rgb(217, 217, 217));
			prodctcheck_discount.setEnabled(false);
			prodctcheck_number.addTextChangedListener(numberWatcher_a);
			prodctcheck_discountPrice
					.addTextChangedListener(discountPriceWatcher_a);
		} else {
			prodctcheck_number.addTextChangedListener(numberWatcher);
			prodctcheck_discount.addTextChangedListener(discountWatcher);
			prodctcheck_discountPrice
					.addTextChangedListener(discountPriceWatcher);
		}
		prodctcheck_date.setOnClickListener(onclick);
		prodctcheck_transactionNote.setOnTouchListener(transactionNoteTouchListener);
	}

	/**
	 * Falls back to ac for null, empty, "." or "-", so half-typed numbers never reach BigDecimal
	 * in the totals.
	 */
	private String getData(String name, String ac) {
		return (itemMap.get(name) == null || itemMap.get(name).equals("")
				|| itemMap.get(name).equals(".") || itemMap.get(name).equals(
				"-")) ? ac
				: itemMap.get(name);
	}

	/**
	 * Falls back only for null or empty; used to write values back into the fields exactly as
	 * typed.
	 */
	private String getData_fz(String name, String ac) {
		return (itemMap.get(name) == null || itemMap.get(name).equals("")) ? ac
				: itemMap.get(name);
	}

	/**
	 * Turns a lone "-" into "." so the checks below report it through the trailing-dot error.
	 */
	private String getData_yz(String name, String ac) {
		return (itemMap.get(name) == null || itemMap.get(name).equals("")) ? ac
				: (itemMap.get(name).equals("-") ? "." : itemMap.get(name));
	}

	/**
	 * Number of fields that failed the last validation; zero means the row is valid.
	 */
	private int verifyType = 0;
	private ImageView img;

	// 验证是否通过
	public Boolean getVerifyInfo() {
		return verifyType == 0;
	}

	// 重新赋值
	public Map<String, String> getAllData() {
		// Writes the fields back in normalized form and drops "check" and "price", so the map
		// returned no longer holds the unit price.
		itemMap.put("description", prodctcheck_transactionNote.getText()
				.toString());
		itemMap.put("date", prodctcheck_date.getText().toString());
		current = prodctcheck_discount.getText().toString();
		if (!current.equals(""))
			itemMap.put("discount", JsonParser.DoubleInfo(Double
					.valueOf(current)));
		else
			itemMap.put("discount", current);
		current = prodctcheck_discountPrice.getText().toString();
		if (!current.equals("")) {
			// Strings over 15 characters go through BigDecimal rounded half-up to two places
			// instead of a double, which would lose digits.
			if (current.length() > 15) {
				BigDecimal bd = new BigDecimal(current).setScale(2,
						BigDecimal.ROUND_HALF_UP);
				itemMap.put("actualCostPrice", bd.toString());
			} else {
				itemMap.put("actualCostPrice", JsonParser.DoubleInfo(Double
						.valueOf(current)));
			}
		} else
			itemMap.put("actualCostPrice", current);
		current = prodctcheck_number.getText().toString();
		if (!current.equals(""))
			itemMap.put("quantity", JsonParser.DoubleInfo(current, true));
		else
			itemMap.put("quantity", current);
		itemMap.remove("check");
		itemMap.remove("price");
		return itemMap;
	}

	// 数字精度问题除法
	public String div(String num1, String num2) {
		// Divides with two decimals, rounding toward zero, e.g. "16.99" / "19.99" gives 0.84; it
		// uses the shared bd field as scratch.
		BigDecimal bd1 = new BigDecimal(num1);
		bd = new BigDecimal(num2);
		bd = bd1.divide(bd, 2, BigDecimal.ROUND_DOWN);
		return JsonParser.DoubleInfo(bd.doubleValue());
	}

	// 原价控制数据
	private void severData(int a) {
		// Line total = discounted price × quantity, rounded half-up to two places (mode 4), e.g.
		// 2.345 × 1 gives 2.35; missing values count as 0.
		bd = new BigDecimal(this.getData("actualCostPrice", "0"));
		bd = bd.multiply(new BigDecimal(this.getData("quantity", "0")));
		bd = bd.setScale(2, 4);
		itemMap.put("totalPrice", bd.toString());
		// 设置控件内容
		prodctcheck_number.removeTextChangedListener(numberWatcher);
		prodctcheck_discount.removeTextChangedListener(discountWatcher);
		prodctcheck_discountPrice
				.removeTextChangedListener(discountPriceWatcher);
		// a names the field being edited (0 quantity, 1 discount, 2 discounted price); that field
		// is not rewritten, so the user's text and cursor stay as typed.
		if (a != 0) {
			prodctcheck_number.setText(getData_fz("quantity", ""));
			prodctcheck_number.setSelection(prodctcheck_number.getText()
					.toString().length());
		}
		if (a != 1) {
			prodctcheck_discount.setText(getData_fz("discount", ""));
			prodctcheck_discount.setSelection(prodctcheck_discount.getText()
					.toString().length());
		}
		if (a != 2) {
			prodctcheck_discountPrice
					.setText(getData_fz("actualCostPrice", ""));
			prodctcheck_discountPrice
					.setSelection(prodctcheck_discountPrice.getText()
							.toString().length());
		}
		prodctcheck_afterDiscountPricej.setText(JsonParser.formatNumber(this
				.getData("totalPrice", ""), 3));
		// Watchers go back on before validation; validation only shows icons and does not touch
		// the texts.
		prodctcheck_number.addTextChangedListener(numberWatcher);
		prodctcheck_discount.addTextChangedListener(discountWatcher);
		prodctcheck_discountPrice.addTextChangedListener(discountPriceWatcher);
		// 控制验证信息
		verifyType = 0;
		// Checks run in order and stop at the first match: more than 19 characters, a trailing
		// ".", then more than two decimals, e.g. "1.234"; an empty field counts as "0" and passes.
		current = this.getData_yz("quantity", "0");
		img = (ImageView) ((View) prodctcheck_number.getParent().getParent())
				.findViewById(R.id.err);
		if (current.length() > 19) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_max), location);
			verifyType++;
		} else if (current.substring(current.length() - 1).equals(".")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_int), location);
			verifyType++;
		} else if (current.indexOf(".") != -1
				&& current.substring(current.indexOf(".") + 1, current.length()).length() > 2) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_double), location);
			verifyType++;
		} else
			img.setVisibility(View.INVISIBLE);
		current = this.getData_yz("actualCostPrice", "0");
		img = (ImageView) ((View) prodctcheck_discountPrice.getParent()
				.getParent()).findViewById(R.id.err);
		if (current.length() > 19) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_max), location);
			verifyType++;
		} else if (current.substring(current.length() - 1).equals(".")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_int), location);
			verifyType++;
		} else if (current.indexOf(".") != -1
				&& current.substring(current.indexOf(".") + 1, current.length()).length() > 2) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_double),location);
			verifyType++;
		} else
			img.setVisibility(View.INVISIBLE);
		current = this.getData_yz("discount", "0");
		img = (ImageView) ((View) prodctcheck_discount.getParent().getParent())
				.findViewById(R.id.err);
		// Discount has no length check but has a range: above 999.99 or starting with "-" fails,
		// e.g. "1000" or "-0.5".
		if (current.substring(current.length() - 1).equals(".")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_int), location);
			verifyType++;
		} else if (current.indexOf(".") != -1
				&& current.substring(current.indexOf(".") + 1, current.length()).length() > 2) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_double), location);
			verifyType++;
		} else if (Double.parseDouble(current) > 999.99) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_discount_max), location);
			verifyType++;
		} else if (Double.parseDouble(current) < 0
				|| current.substring(0, 1).equals("-")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_discount_min), location);
			verifyType++;
		} else
			img.setVisibility(View.INVISIBLE);
	}

	// 非原价控制数据
	private void severData_a(int a) {
		// Same as severData for a zero-price row, without the discount field, which stays
		// disabled.
		bd = new BigDecimal(this.getData("actualCostPrice", "0"));
		bd = bd.multiply(new BigDecimal(this.getData("quantity", "0")));
		bd = bd.setScale(2, 4);
		itemMap.put("totalPrice", bd.toString());
		// 设置控件内容
		prodctcheck_number.removeTextChangedListener(numberWatcher_a);
		prodctcheck_discountPrice
				.removeTextChangedListener(discountPriceWatcher_a);
		if (a != 0) {
			prodctcheck_number.setText(getData_fz("quantity", ""));
			prodctcheck_number.setSelection(prodctcheck_number.getText()
					.toString().length());
		}
		if (a != 2) {
			prodctcheck_discountPrice
					.setText(getData_fz("actualCostPrice", ""));
			prodctcheck_discountPrice
					.setSelection(prodctcheck_discountPrice.getText()
							.toString().length());
		}
		prodctcheck_afterDiscountPricej.setText(JsonParser.formatNumber(this
				.getData("totalPrice", ""), 3));
		// 控制验证信息
		verifyType = 0;
		current = this.getData_yz("quantity", "0");
		img = (ImageView) ((View) prodctcheck_number.getParent().getParent())
				.findViewById(R.id.err);
		if (current.length() > 19) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_max), location);
			verifyType++;
		} else if (current.substring(current.length() - 1).equals(".")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_int), location);
			verifyType++;
		} else if (current.indexOf(".") != -1
				&& current.substring(current.indexOf(".") + 1, current.length()).length() > 2) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_double), location);
			verifyType++;
		} else
			img.setVisibility(View.INVISIBLE);
		current = this.getData_yz("actualCostPrice", "0");
		img = (ImageView) ((View) prodctcheck_discountPrice.getParent()
				.getParent()).findViewById(R.id.err);
		if (current.length() > 19) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_max), location);
			verifyType++;
		} else if (current.substring(current.length() - 1).equals(".")) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_int), location);
			verifyType++;
		} else if (current.indexOf(".") != -1
				&& current.substring(current.indexOf(".") + 1, current.length()).length() > 2) {
			PopupWindowUtil.loadErrorPopupWindow(context, true, img, context.getString(R.string.activity_error_checkproduct_double), location);
			verifyType++;
		} else
			img.setVisibility(View.INVISIBLE);
		// Here the watchers are re-attached only after validation.
		prodctcheck_number.addTextChangedListener(numberWatcher_a);
		prodctcheck_discountPrice.addTextChangedListener(discountPriceWatcher_a);
	}

	// 数量编辑事件
	private TextWatcher numberWatcher = new TextWatcher() {
		// Each keystroke stores the raw text first; afterTextChanged then recomputes from the map.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			itemMap.put("quantity", s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			severData(0);
		}
	};

	// 折扣编辑事件
	private TextWatcher discountWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			itemMap.put("discount", s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Discounted price = discount × unit price, cut to two places toward zero (mode 1),
			// e.g. 1.5 × 10 gives 15.00.
			bd = new BigDecimal(getData("discount", "0"));
			bd = bd.multiply(new BigDecimal(price));
			bd = bd.setScale(2, 1);
			itemMap.put("actualCostPrice", bd.toString());
			severData(1);
		}
	};

	// 折后单价编辑事件
	private TextWatcher discountPriceWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Raw text first, so div below reads the value just typed.
			itemMap.put("actualCostPrice", s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// This local current shadows the field; the discount becomes discounted price ÷ unit
			// price.
			String current = div(getData("actualCostPrice", "0"), price);
			// Anything past two decimals after formatting is cut off, e.g. "0.845" becomes "0.84".
			if (current.indexOf(".") != -1
					&& current.substring(current.indexOf(".") + 1,
							current.length()).length() > 2)
				current = current.substring(0, current.indexOf(".") + 3);
			itemMap.put("discount", current);
			severData(2);
		}
	};

	// 交易备注框产生滑动
	private View.OnTouchListener transactionNoteTouchListener = new View.OnTouchListener() {
		// Touching the note stops the outer ScrollView from taking the gesture and lets it scroll
		// again when the gesture is cancelled. Returning false lets the EditText still handle the
		// touch.
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 禁用scrollview滑动事件
				PopupWindowUtil.setParentScrollAble(false,scrollView);
				break;
			case MotionEvent.ACTION_CANCEL:
				// 可用scrollview滑动事件
				PopupWindowUtil.setParentScrollAble(true,scrollView);
				break;
			}
			return false;
		}
	};

	// 非原价数量编辑事件
	private TextWatcher numberWatcher_a = new TextWatcher() {
		// Zero-price quantity: stores the text, then recomputes through severData_a.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			itemMap.put("quantity", s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			severData_a(0);
		}
	};

	// 非原价折后单价编辑事件
	private TextWatcher discountPriceWatcher_a = new TextWatcher() {
		// Zero-price discounted price: stored as typed, with no discount derived since there is no
		// unit price.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			itemMap.put("actualCostPrice", s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			severData_a(2);
		}
	};

	/**
	 * Scratch value shared by div, both severData methods and the discount watcher.
	 */
	private BigDecimal bd;

	// 设置时间编辑点击事件
	private OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			// A non-null cusDatePicker blocks a new dialog; the timer clears it after one second,
			// so only taps in that window are ignored.
			if (cusDatePicker == null) {
				DatePickerDialog.OnDateSetListener oDateSetListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// Written as year-month-day; month is zero-based in the picker, hence the
						// +1.
						prodctcheck_date.setText(new StringBuilder().append(
								year).append("-").append(
								JsonParser.formatDateStr(String
										.valueOf(month + 1))).append("-")
								.append(
										JsonParser.formatDateStr(String
												.valueOf(day))));
					}
				};

				Calendar calendar = Calendar.getInstance();
				// The dialog opens on today's date, not on the date already in the field.
				cusDatePicker = new CusDatePicker(context, oDateSetListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				cusDatePicker.show();

				// 一秒内不重复弹出日期选择框
				final Timer timer = new Timer();
				// The timer thread clears the field and then cancels itself, so each tap that
				// opens a dialog starts one short-lived timer.
				timer.schedule(new TimerTask() {
					public void run() {
						cusDatePicker = null;
						timer.cancel();
					}
				}, 1000L);
			}
		}
	};

	private CusDatePicker cusDatePicker = null;
}

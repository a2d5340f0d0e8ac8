/*
 * Provides a record text box that switches between a full-width view state and a narrower edit
 * state with a slide-in cancel button and the soft keyboard shown. Touching the field calls
 * setSearchBarState(LAYOUT_STATE_EDIT), which narrows the field, makes it focusable and requests
 * focus. The focus listener then expands the field to multiple lines, and losing focus collapses
 * it again. Tapping the cancel button returns to the view state, saves the text for getData and
 * notifies the RecordListener_ when the text is not blank. Every text change is also forwarded to
 * an onSearchListener, if one is set.
 */
package com.synorix.weldera.android.crm.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.synorix.weldera.R;

/**
 * viewInit must run before logicInit, because the listeners are attached to views that inflation
 * creates.
 */
public class RecordEditText extends LinearLayout {
    public  static final int LAYOUT_STATE_VIEW = 1;
    public  static final int LAYOUT_STATE_EDIT = 2;
    /**
     * Raw display width in pixels, read once at construction.
     */
    private int width;
    private int searchEditWidth;
    private onSearchListener mOnSearchListener = null;
    private EditText mSearchEditText; // 搜索框
    private ImageView mSearchCancelButton; // 搜索取消键
    /**
     * The same params object from the inflated EditText, mutated in place by each state switch and
     * reapplied.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Toggles between 0 and 1 on every touch event, so only alternate events trigger the edit
     * state.
     */
    private int touchCount = 0;
    /**
     * Text captured on the last cancel tap; null until the first tap.
     */
    private String searchText;
    private RecordListener_ recordListener_;

    public interface onSearchListener {

        void onSearchChange(String value);
    }

    public RecordEditText(Context context) {
        super(context);
        // Stored before viewInit, since the click handler and keyboard helpers read this field.
        this.context = context;

        viewInit(context);
        logicInit();
    }

    private Context context;

    public RecordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewInit(context);
        logicInit();
    }

    // 初始化布局
    private void viewInit(Context context) {
        // Inflating into this layout must come first; the findViewById calls below only find views
        // once they exist.
        inflate(context, R.layout.layout_record, this);
        mSearchCancelButton = (ImageView) findViewById(R.id.search_cancel_button);
        mSearchCancelButton.setOnClickListener(toClick);
        mSearchEditText = (EditText) findViewById(R.id.search_text);

        // 获得屏幕尺寸
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The edit-state width is 84% of this value: on a 1080 px display, (int) (1080 * 0.84) =
        // 907 px.
        width = wm.getDefaultDisplay().getWidth(); //宽

        // 预先生成窄编辑框
        searchEditWidth = (int) ((double) width * 0.84);

        layoutParams = (LinearLayout.LayoutParams) mSearchEditText
                .getLayoutParams();
    }

    /**
     * Setting empty text still fires the TextWatcher, so the search listener receives "".
     */
    public void deleText(){
        mSearchEditText.setText("");
    }
    int leng=1;
    /**
     * 点击确定按钮回调函数
     */
    View.OnClickListener toClick =new View.OnClickListener() {
        // Acts only in the edit state, where the cancel button is visible. It collapses to the
        // view state before reading the text, so the keyboard is hidden in every branch.
        @Override
        public void onClick(View v) {
            if (mSearchCancelButton.getVisibility() == VISIBLE) {
                // 若当前取消键网面可见 则隐藏
                setSearchBarState(LAYOUT_STATE_VIEW);

                searchText = mSearchEditText.getText().toString();
                // 超过999字节
                if(searchText.length()>999){
                    Toast.makeText(context,"记录内容超过上限999字节!" , Toast.LENGTH_SHORT).show();
                }else {
                    // Text made only of whitespace is cleared instead of being reported.
                    if(mSearchEditText.getText().toString().trim().equals("")){
                        mSearchEditText.setText("");
                    }else {
                        // Requires setRecordListener_ to have been called before; a null listener
                        // would throw here.
                        recordListener_.onSearChancel();
                    }
                }
            }
        }
    };


    /** * 点击判断键盘是否在显示 edittext 为当前的焦点 如果是焦点且在显示 则返回true */
    public static boolean KeyBoard(EditText edittext) {
        // InputMethodManager.isActive() with no argument reports whether any view is active for
        // input, not only the given EditText.
        boolean tag = true;
        InputMethodManager imm = (InputMethodManager) edittext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() == false){
            tag = false;
        }
        return tag;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //回调接口
    public interface RecordListener_ {
        public void onSearChancel();
    }

    //暴露给外部的接口
    public void setRecordListener_(RecordListener_ l) {
        this.recordListener_ = l;
    }

    // 负责控制键盘的开关
    private void ShowKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(mSearchEditText,
                InputMethodManager.SHOW_FORCED);

    }

    private void HideKeyboard() {
        // Hides the keyboard only when an input view is active, using the EditText's window token.
        if (this.KeyBoard(mSearchEditText)) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    public String getData() {
        // Returns the text saved on the last confirm tap, not the live contents of the field.
        return searchText;
    }

    // 关于获取焦点和内容的逻辑初始化
    private void logicInit() {
        // Guards against a layout in which the search_text view is missing.
        if (mSearchEditText != null) {
            mSearchEditText.setOnTouchListener(mSearchEditTextOnClickListener);
            mSearchEditText.addTextChangedListener(mSearchTextWatcher);
            mSearchEditText.setOnFocusChangeListener(mOnFocusChange);
        }
        // Starts non-focusable, so the first touch goes through the touch listener into the edit
        // state.
        this.setTextEditable(false);

    }

    // 当获取焦点时调用最大行设定
    public void toMaxLines() {
        // Allows up to 6 visible lines while focused.
        mSearchEditText.setSingleLine(false);
        mSearchEditText.setMaxLines(6);
        // The caret moves to the end, and the keyboard is shown, only when the selection is at
        // position 0, so a cursor the user has already placed is left alone.
        if (mSearchEditText.getSelectionStart() == 0) {
            mSearchEditText.setSelection(mSearchEditText.getText().length());
            this.ShowKeyboard();
        }
    }

    // 当失去焦点时调用最小行设定
    public void toMinLines() {
        mSearchEditText.setSingleLine(true);
        // Leaving the field empty falls back to the view state; otherwise the caret is kept at the
        // end.
        if (mSearchEditText.getText().length() == 0) {
            this.setSearchBarState(LAYOUT_STATE_VIEW);
        } else {
            mSearchEditText.setSelection(mSearchEditText.getText().length());
        }
    }

    // 控制焦点
    public void setTextEditable(boolean isEditable) {
        if (isEditable) { // 获得焦点，键盘弹出
            // Both flags are set because setFocusable(false) in the other branch also clears
            // focusable-in-touch-mode.
            mSearchEditText.setFocusableInTouchMode(true);
            mSearchEditText.setFocusable(true);
            mSearchEditText.requestFocus();
        } else { // 失去焦点，键盘收起
            mSearchEditText.setFocusable(false);
            HideKeyboard();
        }
    }

    // 切换查看/编辑状态
    public void setSearchBarState(int state) {
        switch (state) {
            case LAYOUT_STATE_VIEW:
                // Slides the button right by 16% of its own width; setFillAfter keeps it there
                // until the edit state slides it back.
                mSearchCancelButton.startAnimation(getButtonTranslateAnimation(
                        false, 0.16f));

                // Copying the left margin to the right restores symmetric margins at full width.
                layoutParams.rightMargin = layoutParams.leftMargin;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                mSearchEditText.setLayoutParams(layoutParams);

                this.setTextEditable(false);
                mSearchCancelButton.setVisibility(View.INVISIBLE);
                HideKeyboard();
                break;
            case LAYOUT_STATE_EDIT:
                // The slide-in runs only on entering the edit state, so repeated touches do not
                // replay it.
                if (mSearchCancelButton.getVisibility() != View.VISIBLE) {
                    mSearchCancelButton.startAnimation(getButtonTranslateAnimation(
                            true, 0.16f));
                }

                // The right margin is zeroed so the narrowed field sits directly beside the cancel
                // button.
                layoutParams.width = searchEditWidth;
                layoutParams.rightMargin = 0;
                mSearchEditText.setLayoutParams(layoutParams);

                this.setTextEditable(true);
                mSearchCancelButton.setVisibility(View.VISIBLE);
                ShowKeyboard();
                break;
            default:
                break;
        }
    }

    // 按钮的动画
    public TranslateAnimation getButtonTranslateAnimation(boolean des,
                                                          float coordinate) {
        TranslateAnimation mHiddenAction;
        // true moves from the offset back to 0 (slide in); false moves from 0 to the offset (slide
        // out), both relative to the view's own width.
        if (des) {
            mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, coordinate,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            mHiddenAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, coordinate,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }

        mHiddenAction.setDuration(300L);
        mHiddenAction.setFillAfter(true);
        return mHiddenAction;
    }

    // 图片的动画
    private Animation getImageTranslateAnimation(boolean des,
                                                 float coordinate) {
        Animation mHiddenAction;
        // Scales only the X axis, from 1 down to 1 - coordinate when des is true and up to 1 +
        // coordinate when false, over 300 ms.
        if (des) {
            mHiddenAction = new ScaleAnimation(1.0f, 1 - coordinate, 1.0f,
                    1.0f);
        } else {
            mHiddenAction = new ScaleAnimation(1.0f, 1 + coordinate, 1.0f,
                    1.0f);
        }
        mHiddenAction.setDuration(300L);
        mHiddenAction.setFillAfter(true);
        return mHiddenAction;
    }

    private View.OnTouchListener mSearchEditTextOnClickListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A touch gesture delivers several events (down, up); the counter makes every other
            // event enter the edit state.
            if (touchCount == 1) {
                touchCount = 0;
            } else {
                touchCount = touchCount + 1;
                if (mSearchCancelButton != null) {
                    setSearchBarState(LAYOUT_STATE_EDIT);
                }

            }
            // Returning false lets the EditText still handle the touch for caret placement.
            return false;
        }
    };

    // 控制焦点的改变
    private View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus gained expands the field to multiple lines, and focus lost collapses it to a
            // single line.
            if (hasFocus) {
                toMaxLines();
            } else {
                toMinLines();
            }
        }
    };

    // 设置外部接口
    public void setOnSearchListener(onSearchListener listener) {
        // A null argument keeps the listener already set instead of clearing it.
        if (listener != null) {
            mOnSearchListener = listener;
        }
    }

    // 输入框的回调监听
    private TextWatcher mSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Sends the full current text on every change, including programmatic changes such as
            // deleText.
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearchChange(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}

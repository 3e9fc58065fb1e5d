/*
 * Autocomplete search field whose right-hand compound drawable acts as a clear button, shown only
 * while the field holds text. A text watcher toggles the drawable after every edit. A touch
 * listener clears the text when a finger lifts over the drawable's area. Both listeners reach into
 * the view's private drawables and tap-zone width.
 */
package com.valletia.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class SearchTextView extends AutoCompleteTextView {
    /**
     * Field initializers run after the superclass constructor, so these capture the drawables set
     * by XML attributes; index 2 is the right side.
     */
    private Drawable[] compoundDrawables = this.getCompoundDrawables();
    private Drawable clearDrawable = compoundDrawables[2];
    /**
     * Width of the tap zone measured from the right edge: a 40 px icon, 10 px right padding and 8
     * px drawable padding give 58 px, computed once.
     */
    private int clearDrawableWidth = clearDrawable.getBounds().width() + this.getPaddingRight() + this.getCompoundDrawablePadding();

    public SearchTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayClearDrawable(false);
        this.addTextChangedListener(new DisplayClearDrawableListener(this));
        this.setOnTouchListener(new ClickClearDrawableListener(this));
    }

    private void displayClearDrawable(boolean displayable) {
        // Only the right slot changes; the saved array keeps the original drawable so it can be
        // shown again.
        this.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1],
                displayable ? compoundDrawables[2] : null, compoundDrawables[3]);
    }

    public static class ClickClearDrawableListener implements OnTouchListener {
        private final SearchTextView txt;

        ClickClearDrawableListener(SearchTextView txt) {
            this.txt = txt;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int)event.getX();

                    // On a 500 px wide view with a 58 px zone, a release at any x above 442 clears
                    // the text, and the watcher then hides the icon.
                    if (curX > v.getWidth() - txt.clearDrawableWidth && !TextUtils.isEmpty(txt.getText())) {
                        txt.setText("");
                        int cacheInputType = txt.getInputType(); // 1. 保存EditText当前的输入类型
                        txt.setInputType(InputType.TYPE_NULL); // 2. 为txt设置一个不弹出输入法的输入类型
                        txt.onTouchEvent(event); // 3. 调用系统处理click事件的代码，只不过这时的输入类型使输入法不活动
                        txt.setInputType(cacheInputType); // 4. 再次为txt设置最初的输入类型
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the view also handle the touch in its usual way.
            return false;
        }
    }

    public static class DisplayClearDrawableListener implements TextWatcher {
        private final SearchTextView txt;

        DisplayClearDrawableListener(SearchTextView txt) {
            this.txt = txt;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            if (txt.getText().length() > 0){
                txt.displayClearDrawable(true);
            } else {
                txt.displayClearDrawable(false);
            }
        }
    }
}

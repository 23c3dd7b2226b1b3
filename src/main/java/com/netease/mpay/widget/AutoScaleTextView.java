/*
 * A TextView that shrinks its font to fit one line of available width, down to a minimum, and
 * ellipsizes at the end when even the minimum is too wide. While autoScale is on, layout and text
 * changes post an adjustment through the view's message queue. currentTextSize, in pixels, is the
 * size the caller asked for. Scaling writes through super so it never changes that value, and each
 * adjustment measures from it again.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.R;

public class AutoScaleTextView extends TextView {

	private float minTextSize;
	private boolean autoScale = false;

	private float originalTextSize;
	private float currentTextSize;
	private TextUtils.TruncateAt originalEllipsize;
	private String lastText;
    private float lastAvailableWidth = -1;

	public AutoScaleTextView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		originalTextSize = getTextSize();
		originalEllipsize = getEllipsize();
		Logger2.debug("AutoScaleTextView: originalTextSize(init): " + originalTextSize);

		// textSize 默认不能小于 8sp
		minTextSize = 8 * context.getResources().getDisplayMetrics().scaledDensity;

		currentTextSize = originalTextSize;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);

			minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, minTextSize);
			// Inflated views scale unless the attribute says otherwise, while views created
			// without attributes start with autoScale false.
			autoScale = a.getBoolean(R.styleable.AutoScaleTextView_autoScale, true);

			a.recycle();
		}
	}

	/**
	 * Posting defers the measurement until layout has run, so getWidth returns the laid-out width.
	 */
	private void scheduleAdjustment() {
		AutoScaleTextView.this.post(new Runnable() {
			public void run() {
				adjustTextSize();
			}
		});
	}

	private void adjustTextSize() {
		Logger2.debug("AutoScaleTextView: " + this.hashCode() + " adjustTextSizeImpl");

		// 获取可用宽度
		int width = getWidth() - getPaddingLeft() - getPaddingRight();

		// 文本变化和宽度变化都要重新处理大小
		String text = getText().toString();
		Paint p = new Paint();
		p.setTextSize(currentTextSize);
		float textWidth = p.measureText(text);

		// Work is skipped only when text and width are unchanged and the text already fits at the
		// requested size.
		if(text.equals(lastText) && width == lastAvailableWidth && textWidth <= width){
            return;
        }
		lastText = text;
		lastAvailableWidth = width;

        Logger2.debug("AutoScaleTextView: " + this.hashCode() + " text: " + text + ", textWidth: " + textWidth + ", availableWidth: " + width);

		TextUtils.TruncateAt ellipsize = null;

		// 文本宽度大于可用宽度，需要处理文本大小
		if (textWidth > width) {
			// The size scales in proportion to the overflow: a 40 px size, width 300 and text 400
			// px wide give 30 px; the result never drops below minTextSize.
			float scaledSize = Math.max(currentTextSize * (width / textWidth), minTextSize);
			// Calls super, so currentTextSize keeps the requested size and a later, wider layout
			// can grow back to it.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
			// p is set to the scaled size, so this measures the width the text now takes.
			p.setTextSize(scaledSize);
			textWidth = p.measureText(text);

			// 文本截取的情况下，不能再小，再小没法看了，那就截取处理吧
			if (textWidth > width) {
				Logger2.debug("AutoScaleTextView: " + this.hashCode() + " text: " + text + ", still too long, TruncateAt the END");
				ellipsize = TextUtils.TruncateAt.END;
			}

		} else {
			// The text fits at the requested size, so any earlier shrink is undone.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
		}

		// Null here clears an ellipsis left by a previous adjustment.
		setEllipsize(ellipsize);
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (autoScale) {
			scheduleAdjustment();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (autoScale) {
			scheduleAdjustment();
		}
	}

	public void resetTextSize() {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
		setEllipsize(originalEllipsize);
	}

	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;

		if (this.autoScale) {
			scheduleAdjustment();
		} else {
			resetTextSize();
		}
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		if (autoScale) {
			scheduleAdjustment();
		}
	}

	@Override
	public void setTextSize(float size) {
		this.currentTextSize = size;
		super.setTextSize(size);
	}

	@Override
	public void setTextSize(int unit, float size) {
		// Stored in pixels whatever the unit, since adjustTextSize measures with a Paint in
		// pixels.
		this.currentTextSize = TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
	}
}

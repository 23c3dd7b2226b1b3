/*
 * Draws a vertical letter index, giving each entry of arrLetters an equal slice of the height and
 * marking the selected slot with a filled circle and bold white text. Touches are mapped from y to
 * a slot; a change of slot notifies the listener and shows the letter in the dialog TextView,
 * which fades out when the finger lifts. The list can also move the highlight with setSelected or
 * return it to slot 0 with reset, and neither of these notifies the listener.
 */
package com.netease.epay.sdk.base_card.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.R;

public class SidebarView extends View {

    public SidebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts empty, so nothing is drawn and no touch can select anything until updateArrLetters
     * supplies letters.
     */
    public String[] arrLetters = new String[0];

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arrLetters == null || arrLetters.length == 0) {
            return;
        }
        int width = getWidth(); // 获取x值
        // Integer division: a height of 540 with 27 letters gives 20px slots, and any remainder
        // stays blank at the bottom.
        int heightNum = getHeight() / arrLetters.length; // 获取y值

        // 创建新的画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT); // 采用默认字体

        for (int i = 0; i < arrLetters.length; i++) {  // 遍历绘制所有的字母
            int cx = width / 2;
            int cy = heightNum / 2 + i * heightNum;
            int radius = 0;

            if (i == isChoosedPosition) {  //  如果是点击的字母那么画一个基准圆再设置字体颜色变白
                // Uses the smaller of half the width and half the slot, so the circle fits inside
                // its slot.
                radius = Math.min(cx, heightNum / 2);
                paint.setColor(getResources().getColor(R.color.epaysdk_v2_button_bg));  // 设置画笔的颜色
                canvas.drawCircle(cx, cy, radius, paint);  // 绘制基准圆
                paint.setColor(Color.WHITE);   // 点击的字母需要变成白色
                paint.setFakeBoldText(true);
            } else {
                paint.setColor(Color.BLACK); // 否则就是用黑色
            }
            paint.setTextSize(UiUtil.dp2px(getContext(), 11)); // 设置字体大小
            //xPos代表的是把字母绘制顶好的X轴，yPos代表的是Y轴
            float xPos = (width - paint.measureText(arrLetters[i])) / 2;
            // Offsets the baseline so the glyph is centred on cy. For example, with ascent -30 and
            // descent 8, yPos is cy + 38/2 - 8, which is cy + 11.
            float yPos = (paint.descent() - paint.ascent()) / 2 - paint.descent() + cy;

            canvas.drawText(arrLetters[i], xPos, yPos, paint); // 画文字
            // reset clears the colour, bold and size, which is why the text size is set again on
            // every pass.
            paint.reset(); // 重置画笔
        }
    }

    /**
     * Starts at 0, so the first letter is highlighted until a touch or setSelected changes it.
     */
    private int isChoosedPosition = 0;
    private OnLetterClickedListener listener = null;
    private TextView textView_dialog;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a slot index. For example, y 100 on a 540px view with 27 letters gives 5. A
        // touch above or below the view gives an out-of-range index, which the check below
        // rejects.
        int position = (int) (event.getY() / getHeight() * arrLetters.length);

        int oldChoosePosition = isChoosedPosition;

        switch (event.getAction()) {
            // Lifting the finger fades the dialog over 1000ms and hides it when the fade ends. The
            // selection itself stays.
            case MotionEvent.ACTION_UP:
                // show alpha animation.
                if (textView_dialog != null) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(1000);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textView_dialog.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    textView_dialog.startAnimation(alphaAnimation);
                }
                break;
            // Down, move and cancel all land here. The listener fires only when the slot changes,
            // so dragging within one slot does not jump the list again.
            default:

                if (oldChoosePosition != position) {  // 只有position发生变化了才触发
                    if (position >= 0 && position < arrLetters.length && position != isChoosedPosition) { // position是当前滑动到的位置，isChoosedPosition是当前选中的位置
                        isChoosedPosition = position;
                        invalidate();
                        if (listener != null) {
                            listener.onLetterClicked(arrLetters[position]);
                        }
                        if (textView_dialog != null) {
                            textView_dialog.setVisibility(View.VISIBLE);
                            textView_dialog.setText(arrLetters[isChoosedPosition]);
                        }
                    }
                }
                break;
        }
        // Always consumes the event so that move and up events keep arriving.
        return true;
    }

    public void reset() { // 该方法用于重置ListView右侧的字母栏
        isChoosedPosition = 0;
        invalidate();
    }

    public void setOnLetterClickedListener(OnLetterClickedListener onLetterClickedListener) { // 为ListView的右侧栏设置选择监听
        listener = onLetterClickedListener;
    }

    public interface OnLetterClickedListener {
        public void onLetterClicked(String letter); // 当手指点击字母栏某个字母时触发
    }

    /**
     * The one row label compared here is mapped to the "#" slot. A letter not found in arrLetters
     * leaves the highlight where it is. The view is redrawn only when the index actually changes.
     */
    public void setSelected(String firstLetter) {
        if ("免输卡号添加".equals(firstLetter)) {
            firstLetter = "#";
        }
        int index = -1;
        for (int i = 0; i < arrLetters.length; i++) {
            if (arrLetters[i].equals(firstLetter)) {
                index = i;
                break;
            }
        }
        // 未找到对应字母时保持当前选中项
        if (index < 0) {
            return;
        }
        if (isChoosedPosition != index) {
            isChoosedPosition = index;
            invalidate();
        }
    }

    /**
     * Optional; when it is null, touches still select letters but no letter dialog appears.
     */
    public void setTextView(TextView mTextDialog) {
        this.textView_dialog = mTextDialog;
    }

    /**
     * A null or empty array is ignored, so the old letters stay. isChoosedPosition is left
     * unchanged.
     */
    public void updateArrLetters(String[] arrLetters) {
        if (arrLetters == null || arrLetters.length == 0) {
            return;
        }
        this.arrLetters = arrLetters;
        invalidate();
    }
}

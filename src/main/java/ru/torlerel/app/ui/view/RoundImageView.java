/*
 * An image view over a solid fill whose color comes from a resource palette, picked by hashing the
 * label. When no drawable is set, it paints the label's first letter, or the whole label, sized to
 * the view. init reads the XML attributes and the palette, and computeColor sets the fill;
 * setLabel recomputes it. onDraw paints the fill, text and drawable inside a saved layer. When
 * rounded, it multiplies a circular mask over them before restoring.
 */
package ru.torlerel.app.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ru.torlerel.app.R;

public class RoundImageView extends AppCompatImageView {

    /**
     * Stays 0, fully transparent, until computeColor runs with a non-null label.
     */
    private int mColor;
    private final Paint restorePaint = new Paint();
    private final Paint maskXferPaint = new Paint();
    private final Paint canvasPaint = new Paint();
    private boolean mRounded = false;
    private boolean mShowLabel = true;
    private boolean mShowFullLabel = false;
    private String mLabel = "";
    private ArrayList<Integer> mColorArray = new ArrayList<>();


    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
            // The finally recycles the array even if a read throws. A missing riv_label leaves
            // mLabel null, which computeColor skips.
            try {
                mRounded = typedArray.getBoolean(R.styleable.RoundImageView_riv_rounded, false);
                mLabel = typedArray.getString(R.styleable.RoundImageView_riv_label);
                mShowLabel = typedArray.getBoolean(R.styleable.RoundImageView_riv_showLabel, true);
                mShowFullLabel = typedArray.getBoolean(R.styleable.RoundImageView_riv_showFullLabel, false);
            } finally {
                typedArray.recycle();
            }
        }

        Resources res = context.getResources();
        // In the layout editor the palette is not read, so the preview fills with color 0.
        if (!isInEditMode())
        {
            TypedArray ta = res.obtainTypedArray(R.array.roundimageview_colors);
            for (int i = 0; i < ta.length(); i++) {
                int color = ta.getColor(i, 0xFFFFFF);
                mColorArray.add(color);
            }
            ta.recycle();
            computeColor();
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        canvasPaint.setAntiAlias(true);
        canvasPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        restorePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        maskXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public boolean isRounded() {
        return mRounded;
    }

    public void setRounded(boolean rounded) {
        mRounded = rounded;
        invalidate();
        requestLayout();
    }

    public String getLabel() {return mLabel;}

    public void setLabel(String label) {
        mLabel = label;
        computeColor();
        invalidate();
        requestLayout();
    }

    /**
     * Neither flag setter invalidates, so the change shows only on the next redraw.
     */
    public void setShowLabel(boolean show) {mShowLabel = show;}

    public boolean isLabelShow() {return mShowLabel;}

    public void setShowFullLabel(boolean show) {mShowFullLabel = show;}

    public boolean isFullLabelShow() {return mShowFullLabel;}

    // Maps the label hash onto equal-sized buckets, one per palette color
    private void computeColor() {
        // Adding 2^31 maps the signed hash onto 0..4294967295. s is the bucket width and c the
        // running upper bound, so the first bound above h wins. With 4 colors, hash("A") is
        // 543158783, h is 2690642431, s is 1073741823, and the bounds are 1073741823, 2147483646
        // and 3221225469, giving index 2. Values above size*s keep index 0. An empty palette makes
        // the division throw.
        if (mLabel != null) {
            long c = 0;
            long d = mColorArray.size();
            long h = hash(mLabel) + 2147483648L;
            long s = (4294967295L) / mColorArray.size();
            int color_index = 0;
            for (int i = 0; i < mColorArray.size(); i++) {
                c += s;
                if (h < c) {
                    color_index = i;
                    break;
                }
            }
            mColor = mColorArray.get(color_index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect bounds = new Rect();
        RectF boundsf = new RectF();
        canvas.getClipBounds(bounds);
        boundsf.set(bounds);

        canvas.saveLayer(boundsf, restorePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mColor);
        // Text replaces the picture only when there is no drawable. A drawable is painted over the
        // fill by super.onDraw.
        if (getDrawable() == null)
        {
            if (mShowLabel && !TextUtils.isEmpty(mLabel)) {
                String letter = mLabel;
                if (!mShowFullLabel) {
                    letter = mLabel.substring(0, 1).toUpperCase();
                }

                float padding = 0.6f;
                int pSize = 0;
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Rect textBounds = new Rect();
                // The size grows by one until the text height or measured width reaches 40% of the
                // canvas (1 - 0.6). On a 100 by 100 canvas it stops at the first size reaching 40
                // pixels either way.
                do {
                    pSize++;
                    paint.setTextSize(pSize);
                    paint.getTextBounds(letter, 0, letter.length(), textBounds);
                } while ((textBounds.height() < (canvas.getHeight() - canvas.getHeight() * padding))
                        && (paint.measureText(letter) < (canvas.getWidth() - canvas.getWidth() * padding)));
                paint.setTextSize(pSize);
                float pMesuredTextWidth = paint.measureText(letter);
                int pBoundsTextHeight = textBounds.height();

                float xOffset = (canvas.getWidth() - pMesuredTextWidth) / 2;
                // Centers a box of the text height, using integer division, and puts the baseline
                // on its bottom edge.
                float yOffset = ((canvas.getHeight() - pBoundsTextHeight) / 2) + pBoundsTextHeight;
                paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                paint.setColor(Color.WHITE);
                canvas.drawText(letter, xOffset, yOffset, paint);
            }
        }

        super.onDraw(canvas);
        if (mRounded) {
            // MULTIPLY multiplies alphas, so the transparent clear erases everything outside the
            // circle and the white circle keeps the inside. The radius is half the width.
            canvas.saveLayer(boundsf, maskXferPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            canvas.drawCircle(
                    canvas.getWidth() / 2, canvas.getHeight() / 2,
                    canvas.getWidth() / 2,
                    canvasPaint);
            // The mask layer is restored before the outer one so the multiply lands on the drawn
            // content.
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Uses String.hashCode's 31-multiplier loop seeded with 1125899906. Overflow wraps, and equal
     * labels always give equal colors.
     */
    public static int hash(String string) {
        int h = 1125899906;

        int len = string.length();
        for (int i=0; i<len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }
}

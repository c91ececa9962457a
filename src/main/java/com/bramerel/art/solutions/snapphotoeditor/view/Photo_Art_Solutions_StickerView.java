package com.bramerel.art.solutions.snapphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A layer over the picture. It draws its bitmap through a matrix, first centred in the view. In
 * edit it also draws a frame, the delete handle (red, top left corner) and the scale and rotate
 * handle (blue, bottom right corner). Dragging the body moves the layer; dragging the blue handle
 * scales and rotates it about its centre. A touch outside the bitmap and the handles returns
 * false, so the views under the layer get it.
 */
public class Photo_Art_Solutions_StickerView extends View {
	private static final int NONE = 0, DRAG = 1, RESIZE = 2;
	protected Bitmap mBitmap;
	private final Matrix matrix = new Matrix();
	private boolean isInEdit, isTap;
	private int mode = NONE;
	private float downX, downY, lastX, lastY;
	private final float handleRadius, touchSlop;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OperationListener operationListener;

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(Photo_Art_Solutions_StickerView stickerView);

		void onTop(Photo_Art_Solutions_StickerView stickerView);
	}

	public Photo_Art_Solutions_StickerView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		handleRadius = 12 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * density);
		deletePaint.setColor(Color.RED);
		resizePaint.setColor(Color.BLUE);
	}

	/**
	 * Sets the bitmap and centres it in the view.
	 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		centre();
		invalidate();
	}

	/**
	 * Swaps the bitmap and keeps the matrix, so the layer stays where it was moved.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setInEdit(boolean isInEdit) {
		this.isInEdit = isInEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	/**
	 * Called on a tap on the body of a layer that was already in edit; a sticker ignores it.
	 */
	protected void onTap() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centre();
	}

	private void centre() {
		if (mBitmap != null && getWidth() > 0) {
			matrix.setTranslate((getWidth() - mBitmap.getWidth()) / 2f,
					(getHeight() - mBitmap.getHeight()) / 2f);
		}
	}

	/**
	 * The bitmap's corners on the view, clockwise from the top left, as x, y pairs.
	 */
	private float[] corners() {
		float w = mBitmap.getWidth(), h = mBitmap.getHeight();
		float[] corners = { 0, 0, w, 0, w, h, 0, h };
		matrix.mapPoints(corners);
		return corners;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, matrix, null);
		if (isInEdit) {
			float[] c = corners();
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8],
						framePaint);
			}
			canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
			canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTap = false;
			mode = NONE;
			if (mBitmap == null) {
				return false;
			}
			float[] c = corners();
			if (isInEdit && Math.hypot(x - c[0], y - c[1]) <= 2 * handleRadius) {
				if (operationListener != null) {
					operationListener.onDeleteClick();
				}
				return true;
			}
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			float[] p = { x, y };
			inverse.mapPoints(p);
			if (isInEdit && Math.hypot(x - c[4], y - c[5]) <= 2 * handleRadius) {
				mode = RESIZE;
			} else if (p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth()
					&& p[1] <= mBitmap.getHeight()) {
				mode = DRAG;
				isTap = isInEdit;
			} else {
				return false;
			}
			downX = lastX = x;
			downY = lastY = y;
			bringToFront();
			if (operationListener != null) {
				operationListener.onTop(this);
				if (!isInEdit) {
					operationListener.onEdit(this);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(x - lastX, y - lastY);
			} else if (mode == RESIZE) {
				float[] centre = { mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f };
				matrix.mapPoints(centre);
				float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math
						.hypot(lastX - centre[0], lastY - centre[1]));
				float degrees = (float) Math.toDegrees(Math.atan2(y - centre[1], x
						- centre[0])
						- Math.atan2(lastY - centre[1], lastX - centre[0]));
				matrix.postScale(scale, scale, centre[0], centre[1]);
				matrix.postRotate(degrees, centre[0], centre[1]);
			}
			isTap &= Math.hypot(x - downX, y - downY) < touchSlop;
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (isTap) {
				onTap();
			}
			mode = NONE;
			return true;
		default:
			return true;
		}
	}
}

package com.bramerel.art.solutions.snapphotoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A text layer: the sticker view's layer over the blank bitmap that the editor sizes, with the
 * text drawn centred into that bitmap. A tap on it while it is in edit calls onClick.
 */
public class Photo_Art_Solutions_BubbleTextView extends
		Photo_Art_Solutions_StickerView {
	private final TextPaint textPaint;
	private String mStr = "";
	private OperationListener operationListener;

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(Photo_Art_Solutions_BubbleTextView bubbleTextView);

		void onClick(Photo_Art_Solutions_BubbleTextView bubbleTextView);

		void onTop(Photo_Art_Solutions_BubbleTextView bubbleTextView);
	}

	/**
	 * textColor holds until setTextColor changes it; id names the layer, and nothing reads it.
	 */
	public Photo_Art_Solutions_BubbleTextView(Context context, int textColor,
			long id) {
		super(context);
		// The paint of a plain TextView, the one that addBubble measures the text with.
		textPaint = new TextPaint(new TextView(context).getPaint());
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(textColor);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		drawText();
	}

	public void setText(String text) {
		mStr = text;
		drawText();
	}

	public String getmStr() {
		return mStr;
	}

	public int getTextColor() {
		return textPaint.getColor();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		drawText();
	}

	public Typeface getTextTypeface() {
		return textPaint.getTypeface();
	}

	public void setTextTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		drawText();
	}

	public void setOperationListener(final OperationListener operationListener) {
		this.operationListener = operationListener;
		super.setOperationListener(new Photo_Art_Solutions_StickerView.OperationListener() {

			@Override
			public void onDeleteClick() {
				operationListener.onDeleteClick();
			}

			@Override
			public void onEdit(Photo_Art_Solutions_StickerView stickerView) {
				operationListener.onEdit(Photo_Art_Solutions_BubbleTextView.this);
			}

			@Override
			public void onTop(Photo_Art_Solutions_StickerView stickerView) {
				operationListener.onTop(Photo_Art_Solutions_BubbleTextView.this);
			}
		});
	}

	@Override
	protected void onTap() {
		if (operationListener != null) {
			operationListener.onClick(this);
		}
	}

	/**
	 * Redraws the text centred into the backing bitmap, which addBubble made blank and mutable.
	 */
	private void drawText() {
		if (mBitmap == null) {
			return;
		}
		mBitmap.eraseColor(Color.TRANSPARENT);
		new Canvas(mBitmap).drawText(mStr, mBitmap.getWidth() / 2f,
				(mBitmap.getHeight() - textPaint.ascent() - textPaint.descent()) / 2f,
				textPaint);
		invalidate();
	}
}

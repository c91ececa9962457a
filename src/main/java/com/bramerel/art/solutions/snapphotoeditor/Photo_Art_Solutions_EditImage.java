/*
 * Runs the photo editing screen: the base picture named by the "imagePath" intent extra is shown
 * in img_editing, and sticker, crown and text-bubble layers are stacked over it in
 * frame_sticker_container. Bottom-bar clicks, routed through onClick by view id, open the camera
 * or gallery after runtime permission checks, the asset picker activity, the tag dialog or the
 * opacity slider. A picked asset comes back through the static position field, which onResume
 * turns into a new layer. mViews keeps the layer order, while mCurrentView and
 * mCurrentEditTextView track the sticker and the bubble in edit mode. Saving draws the container
 * into a bitmap, writes it as a JPEG on external storage and opens the share screen.
 */
package com.bramerel.art.solutions.snapphotoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bramerel.art.solutions.snapphotoeditor.adapter.Photo_Art_Solutions_FontStyleAdapter;
import com.bramerel.art.solutions.snapphotoeditor.colorpicker.Photo_Art_Solutions_ColorPickerDialog;
import com.bramerel.art.solutions.snapphotoeditor.colorpicker.Photo_Art_Solutions_ColorPickerDialog.OnColorSelectedListener;
import com.bramerel.art.solutions.snapphotoeditor.view.Photo_Art_Solutions_BubbleTextView;
import com.bramerel.art.solutions.snapphotoeditor.view.Photo_Art_Solutions_StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Every click, including clicks on views inside the dialogs this activity builds, comes through
 * onClick and is told apart by view id.
 */
public class Photo_Art_Solutions_EditImage extends Activity implements
		OnClickListener {
	private static String imagePath;
	private ImageView img_save, img_select_crown, img_editing, img_back;
	/**
	 * Loaded once in onCreate and shown on back and on save, but only if it has finished loading
	 * by then.
	 */
	InterstitialAd entryInterstitialAd;
	private Typeface robotoRegular = null, robotoMedium = null;
	/**
	 * Layers in stacking order as onTop sees them. onTop moves a layer to the end of this list and
	 * changes nothing in frame_sticker_container.
	 */
	private ArrayList<View> mViews;
	/**
	 * The sticker or crown layer created most recently. Its loader callback and ChangeBrightness
	 * write to it after it is created.
	 */
	Photo_Art_Solutions_StickerView stickerView;
	private Photo_Art_Solutions_StickerView mCurrentView;
	/**
	 * The loaded base bitmap. It stays null until the first load completes, and while it is null
	 * new layers fill the container instead of taking the picture's size.
	 */
	public Bitmap bit;
	/**
	 * Set by SaveImage to the absolute path of the last saved file.
	 */
	public static String fname;
	private LinearLayout linear_brightness, linear_gallery, linear_stickers,
			linear_tags, linear_crop, linear_flip, linear_orientation,
			linear_increase_brightness;
	private TextView txt_gallery, txt_header_title, txt_crop, txt_stickers,
			txt_tags, txt_brightness, txt_orientation, txt_flower_crown;
	private FrameLayout frame_flower_crown, frame_main,
			frame_sticker_container;
	Dialog dialog;
	private static final int PICK_CAMERA = 200;
	private static final int PICK_GALLERY = 201;
	Photo_Art_Solutions_ColorPickerDialog colorPickerDialog;
	/**
	 * The colour and font chosen in the tag dialogs. fontTypePosition indexes R.array.fontList,
	 * and the font file loaded is that name plus ".ttf" from assets.
	 */
	int colorCode, tempColorCode, fontTypePosition;
	Intent frameIntent;
	/**
	 * Index into stickerImages or crownImages, with -1 meaning no layer is pending. onPause, both
	 * picker launches and a successful save reset it, so a value set while this activity is away
	 * yields one layer on the next onResume.
	 */
	public static int position = -1;
	Paint paint;
	private Photo_Art_Solutions_BubbleTextView mCurrentEditTextView;
	/**
	 * Camera output file. It is copied into imagePath only when the camera returns RESULT_OK.
	 */
	private static String capturePath;
	private String[] stickerImages, crownImages;
	private View view_sepearator;
	/**
	 * Whether the slider panel is shown. It is flipped by the brightness button and cleared by
	 * hideFlipAndBrightnessView.
	 */
	private boolean brightnessVisible = false;
	private SeekBar increase_brightness;
	/**
	 * Slider value, starting at 100 and reset to 100. The slider listener divides it by 200 to get
	 * a layer's alpha, and ChangeBrightness divides it by 100 to get a contrast factor.
	 */
	int progress = 100;
	/**
	 * Chooses which array position indexes in addStickerView. It is set when the sticker picker or
	 * the crown picker is opened.
	 */
	private boolean isStickerView;
	/**
	 * Source bitmap for ChangeBrightness, written by flipImage.
	 */
	public static Bitmap originalBrightness;
	/**
	 * Bottom margin in dp of frame_flower_crown while the slider is hidden. The margin grows by 50
	 * dp while the slider is shown.
	 */
	private int originalMargin = 83;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews loads the file at imagePath, so the extra has to be read before it runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_art_solutions_activity_edit_image);
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
		AdRequest adRequest = new AdRequest.Builder().build();
		entryInterstitialAd.loadAd(adRequest);
		frameIntent = new Intent(
				Photo_Art_Solutions_EditImage.this,
				Photo_Art_Solutions_FrameList.class);
		// Read before findViews, which starts the base image load from this path.
		imagePath = getIntent().getStringExtra("imagePath");
		Log.d("Retrieved ImagePath", imagePath);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// position is -1 unless something set it after onPause, so returning from other screens
		// adds no layer.
		if (position != -1) {
			addStickerView();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request codes 100 and 101 match the camera and storage requests made in onClick. A
		// denial or an empty result does nothing.
		if (requestCode == 100) {
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickPhotoFromCamera();
			}
		} else if (requestCode == 101) {
			if (grantResults != null && grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pickPhotoFromGallery();
			}
		}
	}

	private void pickPhotoFromGallery() {
		// The picked image comes back in onActivityResult under PICK_GALLERY.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, PICK_GALLERY);
	}

	private void pickPhotoFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is a random int and may be negative, for example "/-12345.png". The camera is
		// told to write there through EXTRA_OUTPUT, and onActivityResult reads the file back from
		// capturePath.
		capturePath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ new Random().nextInt() + ".png";
		File file = new File(capturePath);
		Uri outputFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, PICK_CAMERA);
	}

	private void findViews() {
		try {
			// If listing throws, the arrays keep their earlier value, which is null the first
			// time, and picking an asset then cannot index them.
			stickerImages = getAssets().list("sticker");
			for (int i = 0; i < stickerImages.length; i++) {
				stickerImages[i] = "sticker/" + stickerImages[i];
			}
			crownImages = getAssets().list("main");
			for (int i = 0; i < crownImages.length; i++) {
				crownImages[i] = "main/" + crownImages[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		view_sepearator = findViewById(R.id.view_sepearator);
		increase_brightness = (SeekBar) findViewById(R.id.increase_brightness);
		linear_increase_brightness = (LinearLayout) findViewById(R.id.linear_increase_brightness);
		frame_flower_crown = (FrameLayout) findViewById(R.id.frame_flower_crown);
		linear_gallery = (LinearLayout) findViewById(R.id.linear_gallery);
		linear_gallery.setOnClickListener(this);
		txt_gallery = (TextView) findViewById(R.id.txt_gallery);
		// This runs before the listener is attached, so the initial 100 is not applied to any
		// layer.
		increase_brightness.setProgress(progress);
		linear_orientation = (LinearLayout) findViewById(R.id.linear_orientation);
		linear_orientation.setOnClickListener(this);
		increase_brightness
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only the current sticker is changed, never a text bubble. For example,
						// progress 100 gives alpha 0.5 and progress 50 gives alpha 0.25.
						if (mCurrentView != null)
							mCurrentView.setAlpha((float) progress / 200);
					}
				});
		robotoRegular = Typeface.createFromAsset(getAssets(),
				"RobotoRegular.ttf");
		robotoMedium = Typeface.createFromAsset(getAssets(), "RobotoMedium.ttf");
		colorCode = Color.BLACK;
		fontTypePosition = 0;

		paint = new Paint();
		paint.setColor(Color.GREEN);
		mViews = new ArrayList<View>();

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		txt_gallery.setTypeface(robotoRegular);

		img_select_crown = (ImageView) findViewById(R.id.img_select_crown);
		img_select_crown.setOnClickListener(this);

		txt_header_title = (TextView) findViewById(R.id.txt_header_title);
		txt_header_title.setTypeface(robotoRegular);

		img_save = (ImageView) findViewById(R.id.img_save);
		img_save.setOnClickListener(this);
		frame_sticker_container = (FrameLayout) findViewById(R.id.frame_sticker_container);
		txt_tags = (TextView) findViewById(R.id.txt_tags);
		txt_tags.setTypeface(robotoRegular);
		txt_stickers = (TextView) findViewById(R.id.txt_stickers);
		txt_stickers.setTypeface(robotoRegular);
		frame_main = (FrameLayout) findViewById(R.id.frame_main);
		frame_main.setOnClickListener(this);
		txt_brightness = (TextView) findViewById(R.id.txt_brightness);
		txt_brightness.setTypeface(robotoRegular);
		img_editing = (ImageView) findViewById(R.id.img_editing);
		// The load is asynchronous and the failure callbacks are empty, so if the file cannot be
		// read, img_editing stays blank and bit stays null.
		ImageLoader.getInstance().loadImage("file://" + imagePath,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						img_editing.setImageBitmap(loadedImage);
						// The camera and gallery reloads in onActivityResult set bit too, so new
						// layers take the size of the picture shown.
						bit = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		linear_stickers = (LinearLayout) findViewById(R.id.linear_stickers);
		linear_stickers.setOnClickListener(this);
		linear_tags = (LinearLayout) findViewById(R.id.linear_tags);
		linear_tags.setOnClickListener(this);
		linear_brightness = (LinearLayout) findViewById(R.id.linear_brightness);
		linear_brightness.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		position = -1;
	}

	@SuppressLint("NewApi")
	@TargetApi(23)
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// Back closes the screen, then shows the interstitial if it is loaded.
		case R.id.img_back:
			finish();
			if (entryInterstitialAd.isLoaded()) {
				entryInterstitialAd.show();
			}
			break;
		case R.id.img_save:// save the main frame's image
			// Restores the crown button margin and hides the panels, then draws the container and
			// saves it.
			hideFlipAndBrightnessView();
			frame_sticker_container.invalidate();
			getBitmapFromView(frame_sticker_container);
			break;
		// Tapping the background takes both the current sticker and the current bubble out of edit
		// mode.
		case R.id.frame_main:
			hideFlipAndBrightnessView();
			if (mCurrentView != null) {
				mCurrentView.setInEdit(false);
			}
			if (mCurrentEditTextView != null) {
				mCurrentEditTextView.setInEdit(false);
			}
			break;
		case R.id.linear_gallery:
			dialog = new Dialog(Photo_Art_Solutions_EditImage.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.photo_art_solutions_image_option_layout);
			// The dialog is six sevenths of the screen width. For example, 1080 px gives 925 px,
			// because the integer division truncates.
			dialog.getWindow().setLayout(
					getResources().getDisplayMetrics().widthPixels * 6 / 7,
					LayoutParams.WRAP_CONTENT);
			LinearLayout linear_choose_from_camera = (LinearLayout) dialog
					.findViewById(R.id.linear_choose_from_camera);
			LinearLayout linear_choose_from_gallery = (LinearLayout) dialog
					.findViewById(R.id.linear_choose_from_gallery);
			// Both options send their clicks back into this onClick, whose cases dismiss the
			// dialog held in the shared dialog field.
			linear_choose_from_camera.setOnClickListener(this);
			linear_choose_from_gallery.setOnClickListener(this);
			dialog.show();
			break;

		case R.id.linear_tags:

			// Each new tag starts black. fontTypePosition is not reset, so OK builds the typeface
			// from the last index chosen in any earlier dialog.
			colorCode = Color.BLACK;
			dialog = new Dialog(Photo_Art_Solutions_EditImage.this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.photo_art_solutions_tags_layout);
			dialog.getWindow().setLayout(
					getResources().getDisplayMetrics().widthPixels * 6 / 7,
					LayoutParams.WRAP_CONTENT);
			ImageView btn_ok = (ImageView) dialog.findViewById(R.id.img_ok);
			ImageView btn_cancel = (ImageView) dialog
					.findViewById(R.id.img_cancel);
			final EditText edt_tag = (EditText) dialog
					.findViewById(R.id.edt_tag);
			edt_tag.setTypeface(robotoRegular);
			ImageView btn_change_text_color = (ImageView) dialog
					.findViewById(R.id.btn_change_text_color);
			final GridView grid_change_font_style = (GridView) dialog
					.findViewById(R.id.grid_change_font_style);
			final String[] fonts = getResources().getStringArray(
					R.array.fontList);
			Photo_Art_Solutions_FontStyleAdapter fontStyleAdapter = new Photo_Art_Solutions_FontStyleAdapter(
					fonts, Photo_Art_Solutions_EditImage.this);
			grid_change_font_style.setAdapter(fontStyleAdapter);
			final RelativeLayout linear_text = (RelativeLayout) dialog
					.findViewById(R.id.linear_text);
			final RelativeLayout linear_fonts = (RelativeLayout) dialog
					.findViewById(R.id.linear_fonts);

			final ImageView img_show_fonts = (ImageView) dialog
					.findViewById(R.id.img_show_fonts);
			img_show_fonts.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Swaps the text panel for the font grid. The two panels are toggled only
					// through visibility.
					linear_text.setVisibility(View.INVISIBLE);
					linear_fonts.setVisibility(View.VISIBLE);
					grid_change_font_style.performClick();
				}
			});
			grid_change_font_style
					.setOnItemClickListener(new OnItemClickListener() {

						int count = 0;

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							linear_text.setVisibility(View.VISIBLE);
							linear_fonts.setVisibility(View.INVISIBLE);
							fontTypePosition = position;
							if (count >= 0) {
								Typeface typeface = Typeface.createFromAsset(
										getAssets(), fonts[position] + ".ttf");
								edt_tag.setTypeface(typeface);
							}
							count++;
						}
					});

			btn_change_text_color.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					colorPickerDialog = new Photo_Art_Solutions_ColorPickerDialog(
							Photo_Art_Solutions_EditImage.this, Color.BLUE,
							new OnColorSelectedListener() {

								@SuppressLint("NewApi")
								@Override
								public void onColorSelected(int color) {
									// Written straight into colorCode, so the colour stays even if
									// the dialog is then cancelled.
									colorCode = color;
									edt_tag.setTextColor(color);
									Drawable roundDrawable = getResources()
											.getDrawable(
													R.drawable.btn_font_color_shape);
									roundDrawable.setColorFilter(color,
											PorterDuff.Mode.SRC_ATOP);
									colorPickerDialog.dismiss();
								}

								@Override
								public void onColorNotSelected() {

								}
							}, 5);
					colorPickerDialog.show();
				}
			});
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Empty text only shows a toast and leaves the dialog open. Otherwise the
					// bubble is built with colorCode and the recorded font.
					if (edt_tag.getText().toString() != null
							&& edt_tag.getText().toString().length() > 0) {
						dialog.dismiss();
						Typeface typeface = Typeface.createFromAsset(
								getAssets(),
								fonts[fontTypePosition] + ".ttf");
						addBubble(edt_tag.getText().toString(), colorCode,
								typeface);
					} else
						Toast.makeText(getApplicationContext(),
								"Tag can not be empty", Toast.LENGTH_SHORT)
								.show();
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;

		case R.id.linear_stickers:// show all the stickers
			// Clears any pending index, then marks that the returned index refers to
			// stickerImages. The same frameIntent is reused, and its "array" extra is overwritten
			// on each launch.
			position = -1;
			isStickerView = true;
			frameIntent.putExtra("array", stickerImages);
			startActivity(frameIntent);
			break;
		case R.id.linear_brightness:
			// Resets the crown button margins first, then toggles. At density 2, 20 dp is 40 px
			// and the bottom margin is 166 px while the slider is hidden or 266 px (133 dp) while
			// it is shown.
			linear_orientation.setVisibility(View.GONE);
			Resources resources1 = getResources();
			int leftmargin1 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, resources1
							.getDisplayMetrics());
			int bottommargin1 = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, originalMargin, resources1
							.getDisplayMetrics());
			((FrameLayout.LayoutParams) frame_flower_crown.getLayoutParams())
					.setMargins(leftmargin1, 0, 0, bottommargin1);
			if (brightnessVisible) {
				Resources resources = getResources();
				int bottommargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, originalMargin,
						resources.getDisplayMetrics());
				int leftmargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, resources
								.getDisplayMetrics());
				((FrameLayout.LayoutParams) frame_flower_crown
						.getLayoutParams()).setMargins(leftmargin, 0, 0,
						bottommargin);
				linear_increase_brightness.setVisibility(View.GONE);
				view_sepearator.setVisibility(View.GONE);
				brightnessVisible = false;
			} else {
				Resources resources = getResources();
				int bottommargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, originalMargin + 50,
						resources.getDisplayMetrics());
				int leftmargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 20, resources
								.getDisplayMetrics());
				((FrameLayout.LayoutParams) frame_flower_crown
						.getLayoutParams()).setMargins(leftmargin, 0, 0,
						bottommargin);
				linear_increase_brightness.setVisibility(View.VISIBLE);
				view_sepearator.setVisibility(View.VISIBLE);
				brightnessVisible = true;
			}
			break;
		// Same flow as the sticker button, but the index returned will refer to crownImages.
		case R.id.img_select_crown:// show crowns
			position = -1;
			isStickerView = false;
			frameIntent.putExtra("array", crownImages);
			startActivity(frameIntent);
			break;

		case R.id.linear_choose_from_camera:
			dialog.dismiss();
			// On API 23 and above, the camera permission is requested with code 100, and
			// onRequestPermissionsResult starts the camera if it is granted. Older versions go
			// straight to the camera.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(
							new String[] { Manifest.permission.CAMERA }, 100);
				} else {
					pickPhotoFromCamera();
				}
			} else {
				pickPhotoFromCamera();
			}
			break;

		case R.id.linear_choose_from_gallery:
			dialog.dismiss();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Storage read permission uses code 101 and on a grant leads to
				// pickPhotoFromGallery.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(
									this,
									new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
									101);
				} else {
					pickPhotoFromGallery();
				}
			} else {
				pickPhotoFromGallery();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The matrix maps each colour channel to contrast times channel plus brightness and leaves
	 * alpha as it is. For example, contrast 1.5 and brightness 1 turn 100 into 151, and results
	 * are clamped to 255. The output is RGB_565, so transparency is lost.
	 */
	public Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast,
			float brightness) {
		ColorMatrix cm = new ColorMatrix(new float[] { contrast, 0, 0, 0,
				brightness, 0, contrast, 0, 0, brightness, 0, 0, contrast, 0,
				brightness, 0, 0, 0, 1, 0 });
		Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(ret);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bmp, 0, 0, paint);
		return ret;
	}

	private void hideFlipAndBrightnessView() {
		// Clearing the flag makes the next brightness tap show the slider again.
		brightnessVisible = false;
		Resources resources = getResources();
		int leftmargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
		int bottommargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, originalMargin, resources
						.getDisplayMetrics());
		((FrameLayout.LayoutParams) frame_flower_crown.getLayoutParams())
				.setMargins(leftmargin, 0, 0, bottommargin);
		linear_orientation.setVisibility(View.GONE);
		linear_increase_brightness.setVisibility(View.GONE);
		view_sepearator.setVisibility(View.GONE);
	}

	private void addStickerView() {
		// The layer is added at once and gets its bitmap only when the asynchronous load finishes.
		// position must be a valid index into the array chosen by isStickerView.
		stickerView = new Photo_Art_Solutions_StickerView(this);
		if (isStickerView) {
			ImageLoader.getInstance().loadImage(
					"assets://" + stickerImages[position],
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							stickerView.setBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			ImageLoader.getInstance().loadImage(
					"assets://" + crownImages[position],
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							stickerView.setBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		stickerView
				.setOperationListener(new Photo_Art_Solutions_StickerView.OperationListener() {
					@Override
					public void onDeleteClick() {
						mViews.remove(mCurrentView);
						frame_sticker_container.removeView(mCurrentView);
					}

					@Override
					public void onEdit(Photo_Art_Solutions_StickerView stickerView) {

						if (mCurrentEditTextView != null) {
							hideFlipAndBrightnessView();
							mCurrentEditTextView.setInEdit(false);
						}

						// Moves edit mode to the tapped sticker and reloads the slider from its
						// alpha. For example, alpha 0.5 gives 100, and setProgress then reapplies
						// about the same alpha through the listener.
						mCurrentView.setInEdit(false);
						mCurrentView = stickerView;
						mCurrentView.setInEdit(true);
						progress = (int) (mCurrentView.getAlpha() * 200);
						increase_brightness.setProgress(progress);
					}

					@Override
					public void onTop(
							Photo_Art_Solutions_StickerView stickerView) {
						// Moves the layer to the end of mViews and returns early if it is already
						// last.
						int position = mViews.indexOf(stickerView);
						if (position == mViews.size() - 1) {
							return;
						}
						mViews.add(mViews.remove(position));
					}
				});
		// The layer is sized to bit, or fills the container while the base image has not
		// loaded.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				bit != null ? bit.getWidth() : LayoutParams.MATCH_PARENT,
				bit != null ? bit.getHeight() : LayoutParams.MATCH_PARENT);
		// Added on top in the container, appended to mViews, and made the one sticker in edit
		// mode.
		frame_sticker_container.addView(stickerView, lp);
		mViews.add(stickerView);
		setCurrentEdit(stickerView);
	}

	/**
	 * Keeps at most one sticker in edit mode by clearing the previous one first. Bubbles are
	 * tracked apart, in mCurrentEditTextView.
	 */
	private void setCurrentEdit(Photo_Art_Solutions_StickerView stickerView) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		mCurrentView = stickerView;
		stickerView.setInEdit(true);
	}

	/**
	 * Both current layers leave edit mode before drawing. The view must already be laid out,
	 * because Bitmap.createBitmap throws for a zero width or height.
	 */
	public void getBitmapFromView(View view) {
		if (mCurrentView != null) {
			mCurrentView.setInEdit(false);
		}
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		// Without a background the canvas is filled white first, since the JPEG written later has
		// no transparency.
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		SaveImage(returnedBitmap);
	}

	private void SaveImage(Bitmap finalBitmap) {
		// The interstitial is shown before the file is written, whether or not the save then
		// succeeds.
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/"
				+ getResources().getString(R.string.sixpackapp_dir));
		myDir.mkdirs();
		// n runs from 0 to 9999, so 42 gives "Image-42.jpg". An earlier file with the same name is
		// deleted and replaced.
		int n = new Random().nextInt(10000);
		fname = "Image-" + n + ".jpg";
		File file = new File(myDir, fname);
		fname = file.getAbsolutePath();
		if (file.exists())
			file.delete();
		// The stream is closed by try-with-resources. position is reset so that returning from the
		// share screen adds no layer, and the share screen opens only after a successful write.
		try (FileOutputStream out = new FileOutputStream(file)) {
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			position = -1;
			Intent shareIntent = new Intent(
					Photo_Art_Solutions_EditImage.this,
					Photo_Art_Solutions_FrameShareActivity.class);
			startActivity(shareIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image can not be saved",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void resetBrightness() {
		// If the value changes, the slider listener fires and sets the current sticker's alpha to
		// 0.5.
		increase_brightness.setProgress(100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot leaves imagePath and the base image as they were. On success, the base
		// image and bit are reloaded from the new file.
		if (requestCode == PICK_CAMERA) {
			if (resultCode == RESULT_OK) {
				imagePath = capturePath;
				resetBrightness();
				ImageLoader.getInstance().loadImage("file://" + imagePath,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								img_editing.setImageBitmap(loadedImage);
								bit = loadedImage;
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

			}
		} else if (requestCode == PICK_GALLERY) {
			if (resultCode == RESULT_OK) {
				// getPath is called for its side effect of setting imagePath, and its return value
				// is not used.
				getPath(data.getData());
				resetBrightness();
				ImageLoader.getInstance().loadImage("file://" + imagePath,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								img_editing.setImageBitmap(loadedImage);
								bit = loadedImage;
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		}
	}

	/**
	 * Resolves a content URI through the MediaStore DATA column. If the query returns no cursor or
	 * no row it falls back to the URI's own path, and a null uri returns null without changing
	 * imagePath.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
			// column.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				imagePath = cursor.getString(column_index);
				cursor.close();
				return imagePath;
			}
			cursor.close();
		}
		imagePath = uri.getPath();
		return imagePath;
	}

	/**
	 * The backing bitmap is bubbleWidth wide and the text height plus 70 tall. For example, text
	 * 120 px wide and 30 px high gives a 570 by 100 bitmap, and text under 50 px wide gets a width
	 * of 300.
	 */
	private void addBubble(String str, int textColor, Typeface typeface) {
		// The bubble layer gets the same size rule as a sticker layer: the size of bit, or the
		// full container while bit is null.
		final Photo_Art_Solutions_BubbleTextView bubbleTextView = new Photo_Art_Solutions_BubbleTextView(
				this, Color.WHITE, 0);
		TextView txt = new TextView(this);
		txt.setText(str);
		String text = txt.getText().toString();
		int bubbleWidth = 0;
		Rect bounds = new Rect();
		Paint textPaint = txt.getPaint();
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int textHeight = bounds.height();
		int textWidth = bounds.width();
		if (textWidth < 50) {
			bubbleWidth = 300;
		} else if (textWidth >= 50) {
			bubbleWidth = textWidth + 450;
		} else if (textWidth >= 100) {
			bubbleWidth = textWidth + 400;
		} else if (textWidth >= 150) {
			bubbleWidth = textWidth + 500;
		} else if (textWidth >= 200) {
			bubbleWidth = textWidth + 600;
		} else if (textWidth >= 250) {
			bubbleWidth = textWidth + 700;
		} else if (textWidth >= 300) {
			bubbleWidth = textWidth + 750;
		}
		bubbleTextView.setTextTypeface(typeface);
		bubbleTextView.setTextColor(textColor);
		bubbleTextView.setText(str);
		Bitmap image = Bitmap.createBitmap(bubbleWidth, (textHeight + 70),
				Bitmap.Config.ARGB_8888);

		image.eraseColor(Color.TRANSPARENT);
		bubbleTextView.setImageBitmap(image);
		bubbleTextView
				.setOperationListener(new Photo_Art_Solutions_BubbleTextView.OperationListener() {
					@Override
					public void onDeleteClick() {
						// Removes this bubble itself from both mViews and the container.
						mViews.remove(bubbleTextView);
						frame_sticker_container.removeView(bubbleTextView);
					}

					@Override
					public void onEdit(
							Photo_Art_Solutions_BubbleTextView bubbleTextView) {
						// Moves edit mode from any sticker to this bubble and hides the panels.
						if (mCurrentView != null) {
							hideFlipAndBrightnessView();
							mCurrentView.setInEdit(false);

						}

						mCurrentEditTextView.setInEdit(false);
						mCurrentEditTextView = bubbleTextView;
						mCurrentEditTextView.setInEdit(true);
					}

					@SuppressLint("NewApi")
					@Override
					public void onClick(
							final Photo_Art_Solutions_BubbleTextView bubbleTextView) {
						// Reopens the tag layout for an existing bubble and stores it in the
						// shared dialog field, replacing any earlier dialog there.
						dialog = new Dialog(Photo_Art_Solutions_EditImage.this,
								android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.photo_art_solutions_tags_layout);
						dialog.getWindow()
								.setLayout(
										getResources().getDisplayMetrics().widthPixels * 6 / 7,
										LayoutParams.WRAP_CONTENT);
						ImageView btn_ok = (ImageView) dialog
								.findViewById(R.id.img_ok);
						ImageView btn_cancel = (ImageView) dialog
								.findViewById(R.id.img_cancel);
						final EditText edt_tag = (EditText) dialog
								.findViewById(R.id.edt_tag);
						// Prefills the edit box with the bubble's current font, text and colour.
						edt_tag.setTypeface(bubbleTextView.getTextTypeface());
						edt_tag.setText(bubbleTextView.getmStr());
						edt_tag.setTextColor(bubbleTextView.getTextColor());
						ImageView btn_change_text_color = (ImageView) dialog
								.findViewById(R.id.btn_change_text_color);
						final GridView grid_change_font_style = (GridView) dialog
								.findViewById(R.id.grid_change_font_style);
						final String[] fonts = getResources().getStringArray(
								R.array.fontList);
						Photo_Art_Solutions_FontStyleAdapter fontStyleAdapter = new Photo_Art_Solutions_FontStyleAdapter(
								fonts, Photo_Art_Solutions_EditImage.this);
						grid_change_font_style.setAdapter(fontStyleAdapter);
						final ImageView img_show_fonts = (ImageView) dialog
								.findViewById(R.id.img_show_fonts);
						Drawable roundDrawable = getResources().getDrawable(
								R.drawable.btn_font_color_shape);
						roundDrawable.setColorFilter(
								bubbleTextView.getTextColor(),
								PorterDuff.Mode.SRC_ATOP);
						final RelativeLayout linear_text = (RelativeLayout) dialog
								.findViewById(R.id.linear_text);
						final RelativeLayout linear_fonts = (RelativeLayout) dialog
								.findViewById(R.id.linear_fonts);
						img_show_fonts.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								linear_text.setVisibility(View.INVISIBLE);
								linear_fonts.setVisibility(View.VISIBLE);
								grid_change_font_style.performClick();
							}
						});
						grid_change_font_style
								.setOnItemClickListener(new OnItemClickListener() {
									int count = 0;

									@Override
									public void onItemClick(
											AdapterView<?> adapterView,
											View view, int position, long id) {
										linear_text.setVisibility(View.VISIBLE);
										linear_fonts.setVisibility(View.INVISIBLE);
										// fontTypePosition changes here too, but OK takes the font
										// from edt_tag, so only the preview matters for this
										// bubble.
										fontTypePosition = position;
										Typeface typeface = Typeface
												.createFromAsset(
														getAssets(),
														fonts[position]
																+ ".ttf");
										edt_tag.setTypeface(typeface);
									}
								});
						// A colour picked in this dialog is held in tempColorCode and copied into
						// colorCode only on OK, so Cancel keeps the previous colour. It starts as
						// the bubble's own colour.
						tempColorCode = bubbleTextView.getTextColor();
						btn_change_text_color
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										colorPickerDialog = new Photo_Art_Solutions_ColorPickerDialog(
												Photo_Art_Solutions_EditImage.this,
												Color.BLUE,
												new OnColorSelectedListener() {

													@SuppressLint("NewApi")
													@Override
													public void onColorSelected(
															int color) {
														tempColorCode = color;
														edt_tag.setTextColor(color);
														Drawable roundDrawable = getResources()
																.getDrawable(
																		R.drawable.btn_font_color_shape);
														roundDrawable
																.setColorFilter(
																		color,
																		PorterDuff.Mode.SRC_ATOP);

													}

													@Override
													public void onColorNotSelected() {

													}
												}, 5);
										colorPickerDialog.show();
									}
								});
						btn_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								if (edt_tag.getText().toString() != null
										&& edt_tag.getText().toString()
												.length() > 0) {
									// colorCode takes the colour picked in this dialog, so the
									// next edit dialog compares against it.
									if (tempColorCode != colorCode) {
										colorCode = tempColorCode;
									}
									bubbleTextView.setTextColor(colorCode);
									bubbleTextView.setText(edt_tag.getText()
											.toString());
									// The edit box holds the bubble's font or the one tapped here.
									bubbleTextView.setTextTypeface(edt_tag
											.getTypeface());
									dialog.dismiss();
								} else
									Toast.makeText(
											getApplicationContext(),
											"Tag can not be empty",
											Toast.LENGTH_SHORT).show();
							}
						});
						btn_cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();

					}

					@Override
					public void onTop(
							Photo_Art_Solutions_BubbleTextView bubbleTextView) {
						int position = mViews.indexOf(bubbleTextView);
						if (position == mViews.size() - 1) {
							return;
						}
						mViews.add(mViews.remove(position));
					}
				});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				bit != null ? bit.getWidth() : LayoutParams.MATCH_PARENT,
				bit != null ? bit.getHeight() : LayoutParams.MATCH_PARENT);
		frame_sticker_container.addView(bubbleTextView, lp);
		mViews.add(bubbleTextView);
		setCurrentEdit(bubbleTextView);
	}

	private void setCurrentEdit(
			Photo_Art_Solutions_BubbleTextView bubbleTextView) {
		if (mCurrentEditTextView != null) {
			mCurrentEditTextView.setInEdit(false);
		}
		mCurrentEditTextView = bubbleTextView;
		mCurrentEditTextView.setInEdit(true);
	}

	/**
	 * Applies progress as a contrast factor to originalBrightness off the main thread. For
	 * example, progress 150 gives contrast 1.5, with a brightness offset of 1. originalBrightness
	 * must already have been set by flipImage.
	 */
	class ChangeBrightness extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			return changeBitmapContrastBrightness(originalBrightness,
					(float) progress / 100, 1.0f);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the main thread and puts the result on the most recently created sticker,
			// which then becomes the current one.
			stickerView.setImageBitmap(result);
			setCurrentEdit(stickerView);
		}

	}

	/**
	 * Type 0 mirrors top to bottom, type 1 mirrors left to right, and any other value leaves the
	 * image as it is. The result is kept in originalBrightness as the source for ChangeBrightness,
	 * and a mutable ARGB_8888 copy is returned, so later changes to the returned bitmap leave the
	 * kept one unchanged.
	 */
	public static Bitmap flipImage(Bitmap src, int type) {
		Matrix matrix = new Matrix();
		if (type == 0) {
			matrix.preScale(1.0f, -1.0f);
		} else if (type == 1) {
			matrix.preScale(-1.0f, 1.0f);
		}
		originalBrightness = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return originalBrightness.copy(Bitmap.Config.ARGB_8888, true);
	}
}

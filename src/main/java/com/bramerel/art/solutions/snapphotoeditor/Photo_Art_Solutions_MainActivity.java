package com.bramerel.art.solutions.snapphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The launcher: picks a picture from the gallery and opens the editor on its file path.
 */
public class Photo_Art_Solutions_MainActivity extends Activity {
	private static final int PICK_GALLERY = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, PICK_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_GALLERY && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			// The MediaStore column gives the file path; a file:// pick is its own path.
			Uri uri = data.getData();
			String imagePath = uri.getPath();
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					imagePath = cursor.getString(0);
				}
				cursor.close();
			}
			Intent editIntent = new Intent(this,
					Photo_Art_Solutions_EditImage.class);
			editIntent.putExtra("imagePath", imagePath);
			startActivity(editIntent);
		}
		finish();
	}
}

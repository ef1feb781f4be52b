/*
 * A minimal PictureSelectActivity subclass whose whole screen is one ImageView. When a cropped
 * picture comes back, it shows a toast, logs what it received and displays the bitmap.
 */
package com.kevin.imagecrop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class MainActivity extends PictureSelectActivity {

	
	private Button main_picture;
	private Button main_photo;
	private ImageView main_image;

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main_image = new ImageView(this);
		setContentView(main_image);
	}

	
	@Override
	protected void getCropperImage(Bitmap bitmap, Uri resultUri) {
		// The base handling runs before the toast and the display. Each result is logged only when
		// present, so either one may be null.
		super.getCropperImage(bitmap, resultUri);
		// The toast appears even when both results are null.
		Toast.makeText(MainActivity.this, "返回数据了", Toast.LENGTH_LONG).show();
		if(bitmap != null){
			Log.i("zfb_json", "bitmap:"+bitmap.toString());
			main_image.setImageBitmap(bitmap);
		}
		if(resultUri != null){
			Log.i("zfb_json", "resultUri:"+resultUri.toString());
		}
	}
	
}

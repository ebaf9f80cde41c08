package mobi.zalvabex.magiclocker.library.customization.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of the intent data to the largest centered area of the aspectX:aspectY ratio,
 * scales it to outputX by outputY, and cuts it to a circle ("circleCrop") or to the alpha of the
 * theme's mask ("key_theme_cropping_mask_uri"). The result is shown; OK writes it to the "output"
 * Uri in "outputFormat" and returns RESULT_OK.
 */
public class CropImage extends Activity implements View.OnClickListener {

	private Bitmap cropped;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		try {
			cropped = crop(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setImageBitmap(cropped);
		layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		saveButton = new Button(this);
		saveButton.setText(android.R.string.ok);
		saveButton.setOnClickListener(this);
		layout.addView(saveButton);
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		layout.addView(cancelButton);
		setContentView(layout);
	}

	private Bitmap crop(Intent intent) throws IOException {
		Bitmap source = decode(intent.getData());
		if (source == null) {
			return null;
		}
		int outputX = intent.getIntExtra("outputX", source.getWidth());
		int outputY = intent.getIntExtra("outputY", source.getHeight());
		int aspectX = intent.getIntExtra("aspectX", outputX);
		int aspectY = intent.getIntExtra("aspectY", outputY);
		int width = source.getWidth();
		int height = source.getHeight();
		// The largest area of the asked ratio, e.g. 400x300 at 1:1 takes the centered 300x300.
		if ((long) width * aspectY > (long) height * aspectX) {
			width = (int) ((long) height * aspectX / aspectY);
		} else {
			height = (int) ((long) width * aspectY / aspectX);
		}
		int left = (source.getWidth() - width) / 2;
		int top = (source.getHeight() - height) / 2;
		Bitmap result = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		Bitmap mask = null;
		String maskUri = intent.getStringExtra("key_theme_cropping_mask_uri");
		if (maskUri != null) {
			mask = decode(Uri.parse(maskUri));
		}
		if (intent.getStringExtra("circleCrop") != null) {
			canvas.drawOval(new android.graphics.RectF(0, 0, outputX, outputY), paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		} else if (mask != null) {
			canvas.drawBitmap(mask, null, new Rect(0, 0, outputX, outputY), paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(source, new Rect(left, top, left + width, top + height), new Rect(0, 0, outputX, outputY), paint);
		return result;
	}

	private Bitmap decode(Uri uri) throws IOException {
		if (uri == null) {
			return null;
		}
		InputStream input = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			input.close();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == saveButton) {
			Intent intent = getIntent();
			Uri output = (Uri) intent.getParcelableExtra("output");
			String format = intent.getStringExtra("outputFormat");
			try {
				OutputStream stream = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
				try {
					cropped.compress(format == null ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.valueOf(format), 100, stream);
				} finally {
					stream.close();
				}
				setResult(RESULT_OK, new Intent().setData(output));
			} catch (IOException e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

/*
 * Lets the user pick an image, crop it to a fixed size and save it to a path the caller supplies.
 * onCreate checks the intent extras and previews the current image. onClick either asks to reset
 * or opens an image picker with request 3. onActivityResult passes the picked image to CropImage
 * with request 4 and, once cropping succeeds, returns the setting name, save path and old path
 * with RESULT_OK. The reset dialog's OK listener ends the activity with result code 2 instead.
 */
package mobi.zalvabex.magiclocker.library.customization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import mobi.zalvabex.magiclocker.library.customization.imagecrop.CropImage;
import mobi.zalvabex.magiclocker.resources.R;

/**
 * The activity allow user to select an image and crop it as theme image.
 * This selected image will be saved into a theme image file.
 */
public class ThemeImageCroppingActivity extends Activity implements View.OnClickListener {

    /**
     * Output size in pixels; -1 means the extra is missing, and onCreate throws unless both are
     * set.
     */
    private int outputWidth = -1, outputHeight = -1;
    private ImageView previewView;
    private TextView sizeText;
    private String savePath;
    private BitmapFactory.Options decodeOptions;
    /**
     * Package-private so that ImageResetConfirmListener can read both when it builds its result.
     */
    String oldImagePath, settingName;
    /**
     * rectangle, circle and mask are the values onActivityResult checks; any value other than
     * circle or mask gives a plain crop with neither extra.
     */
    private String cropType = "rectangle";
    private String maskUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_image_cropping);
        setTitle(R.string.theme_image_cropping_title);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Intent intent = getIntent();

        // A missing setting name, width, height or save path throws during startup, so the caller
        // must pass all four.
        settingName = intent.getStringExtra("key_theme_image_setting_name");
        if (settingName == null)
            throw new IllegalArgumentException("invalid image setting name");

        cropType = intent.getStringExtra("key_theme_image_cropping_type");
        if (cropType == null)
            cropType = "rectangle";

        // The mask URI is read only for mask cropping and may still be null, which
        // onActivityResult treats as a plain crop.
        if (cropType.equals("mask")) {
            maskUri = intent.getStringExtra("key_theme_cropping_mask_uri");
        }

        outputWidth = intent.getIntExtra("key_theme_image_width", -1);
        outputHeight = intent.getIntExtra("key_theme_image_height", -1);

        if (outputWidth == -1 || outputHeight == -1)
            throw new IllegalArgumentException("invalid image width or height");

        // Reset is offered by default; the caller passes false to hide the button.
        if (intent.getBooleanExtra("key_theme_image_support_reset", true)) {
            findViewById(R.id.reset_button).setOnClickListener(this);
        } else {
            findViewById(R.id.reset_button).setVisibility(View.GONE);
        }

        findViewById(R.id.select_image_button).setOnClickListener(this);

        savePath = intent.getStringExtra("key_theme_image_saving_path");
        if (savePath == null)
            throw new IllegalArgumentException("image saving path is null");

        previewView = (ImageView) findViewById(R.id.image_preview);
        sizeText = (TextView) findViewById(R.id.image_size_text);

        // The old image is optional; without it, nothing is loaded into the preview.
        oldImagePath = intent.getStringExtra("key_theme_image_old");
        if (oldImagePath != null) {
            InputStream stream = null;
            try {
                // The default image is read from the customization content
                // provider, otherwise the old image file is read.
                if (oldImagePath.equals("IMAGE_SETTING_USE_DEFAULT_je72ftg0f")) {
                    String imagePath = ThemeCustomizationUtil.buildSettingImagePath(settingName);
                    Uri uri = Uri.withAppendedPath(ThemeCustomizationUtil.contentUri, imagePath);
                    stream = getContentResolver().openInputStream(uri);
                } else {
                    stream = new FileInputStream(oldImagePath);
                }
                // createFromStream reads the stream here, so the finally block can close it right
                // afterwards.
                previewView.setImageDrawable(Drawable.createFromStream(stream, null));
            } catch (FileNotFoundException e) {
                // A failed open costs only the preview, and the activity carries on.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // For example, a width of 480 and a height of 800 give the label followed by 480*800.
        sizeText.setText(getString(R.string.image_size_label) + outputWidth + "*" + outputHeight);
    }

    @Override
    public void onClick(View view) {
        // User clicks the reset button and want to use default image as
        // current theme image. Show the confirm dialog first.
        if (view.getId() == R.id.reset_button) {
            AlertDialog dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.confirm_dialog_title)
                    .setIcon(R.drawable.dialog_alert_icon)
                    .setMessage(R.string.reset_image_message)
                    .setPositiveButton(android.R.string.ok, new ImageResetConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new ImageResetCancelListener(this))
                    .setCancelable(true).create();
            if (!isFinishing()) {
                dlg.show();
            }
        }
        // User clicks the select image button, we should jump to image
        // selection menu
        else if (view.getId() == R.id.select_image_button) {
            // The picker's result comes back with request code 3.
            Intent getIntent = new Intent(Intent.ACTION_PICK);
            getIntent.setType("image/*");
            startActivityForResult(getIntent, 3);
        }
    }

    /**
     * A result other than RESULT_OK, or any other request code, is ignored, so cancelling the
     * picker or the crop leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User selects a image as theme image and ready to crop it. Start the
        // crop activity by intent. The cropped image will be saved to the
        // given image saving path.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();

            File file = new File(savePath);
            Intent cropIntent = new Intent();
            cropIntent.putExtra("outputX", outputWidth);
            cropIntent.putExtra("outputY", outputHeight);
            // Aspect equals output size so the crop frame keeps the output ratio; for example, 480
            // by 800 gives a 3:5 frame.
            cropIntent.putExtra("aspectX", outputWidth);
            cropIntent.putExtra("aspectY", outputHeight);
            // The crop is requested as a PNG written to the save-path file through the output URI,
            // not returned as data in the intent.
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("setWallpaper", false);

            if (cropType.equals("circle")) {
                cropIntent.putExtra("circleCrop", "circleCrop");
            } else if (cropType.equals("mask")
                    && maskUri != null) {
                cropIntent.putExtra("key_theme_cropping_mask_uri", maskUri);
            }

            cropIntent.putExtra("output", Uri.fromFile(file));
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            cropIntent.setData(imageUri);

            // An explicit class sends this intent to the app's own CropImage activity.
            cropIntent.setClass(this, CropImage.class);
            startActivityForResult(cropIntent, 4);
        }
        // Crop is finished, return to the caller activity.
        else if (requestCode == 4 && resultCode == RESULT_OK) {
            // The caller gets back the same three values it passed in, so it can match this result
            // to its setting.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("key_theme_image_setting_name", settingName);
            returnIntent.putExtra("key_theme_image_saving_path", savePath);
            returnIntent.putExtra("key_theme_image_old", oldImagePath);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }
}

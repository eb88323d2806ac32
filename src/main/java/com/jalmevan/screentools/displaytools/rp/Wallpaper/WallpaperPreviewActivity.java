/*
 * Shows one asset image at full size and lets the user set it as the device wallpaper, share it,
 * or leave. onCreation reads the asset path from the "WallpaperFile:" extra sent by
 * WallpaperListAdapter, and findID decodes it once into bmp_wallpaper, which the set and share
 * buttons both use. Setting goes through a confirmation dialog and then WallpaperManager. Sharing
 * writes the bitmap as PNG into AppHelper.WALLPAPERFOLDER, stores that path in
 * AppHelper.file_saved_image_path_wall, asks the media scanner to index it, and sends it through a
 * FileProvider URI. Banner loading on resume and the back path follow the list screen.
 */
package com.jalmevan.screentools.displaytools.rp.Wallpaper;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.AppHelper;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class WallpaperPreviewActivity extends BaseActivity {
    
    ImageView iv_preview;
    RelativeLayout rel_cancel;
    RelativeLayout rel_wallpaperset;
    RelativeLayout rel_share;
    RelativeLayout rel_back;

    /**
     * Decoded once in findID. It is null if the asset could not be opened or decoded, a case the
     * wallpaper dialog checks before use.
     */
    Bitmap bmp_wallpaper;

    WallpaperManager wallpaperManager;
    Animation pushanim;
    String imgpath;
    /**
     * Filled by GetScreenWidthHeight just before the wallpaper is set, and passed to
     * suggestDesiredDimensions.
     */
    int width, height;

    AlertDialog.Builder builder;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wallpaper_preview);
        // The "" default applies only when the key is missing. getExtras() itself must return a
        // bundle, so this screen expects to be started with extras, as the adapter does.
        imgpath = getIntent().getExtras().getString("WallpaperFile:", "");
        findID();
    }

    private void findID() {

        rel_wallpaperset = findViewById(R.id.rel_wallpaperset);
        iv_preview = findViewById(R.id.img_preview);
        rel_cancel = findViewById(R.id.rel_cancel);
        rel_share = findViewById(R.id.rel_share);
        rel_back = findViewById(R.id.rel_back);

        pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);
        // Decoded before the listeners are attached so that the set and share actions use the same
        // bitmap.
        bmp_wallpaper = bitmapFromAssetFilename(imgpath);
        iv_preview.setImageBitmap(bmp_wallpaper);

        rel_wallpaperset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                openWallpaperDialog(bmp_wallpaper);
            }
        });

        rel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                // Cancel finishes directly without going through BackScreen, so is_show_open_ad is
                // left unchanged on this path.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                ShareImage(bmp_wallpaper);
            }
        });

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(pushanim);
                onBackPressed();
            }
        });
    }

    private void ShareImage(Bitmap bmp_wallpaper) {
        // The millisecond timestamp keeps file names distinct between shares made at different
        // moments.
        String image_name = "IMG_Wallpaper" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        SaveImage(bmp_wallpaper, image_name);

        // The path is read back from the static field that SaveImage has just set.
        File photoFile = new File(AppHelper.file_saved_image_path_wall);
        // A failed save leaves no file, and there is then nothing to share.
        if (!photoFile.exists()) {
            Toast.makeText(this, "Failed to save image", Toast.LENGTH_LONG).show();
            return;
        }
        // The authority is the package name plus ".file_provider". It must match a FileProvider
        // declared for the app, and the folder must be one that provider exposes, or getUriForFile
        // throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".file_provider",photoFile);

        Intent share = new Intent(Intent.ACTION_SEND);
        // The chooser title shown to the user is "My Photo", and the type announces PNG data.
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        startActivity(Intent.createChooser(share, "My Photo"));
    }

    /**
     * Creates the folder if it is missing, then writes the bitmap as PNG to folder/filename. The
     * path is stored in AppHelper.file_saved_image_path_wall before writing so ShareImage can
     * check it afterwards. Quality 100 has no effect because PNG is lossless.
     */
    public void SaveImage(Bitmap bmp_finalbitmap, String string_filename) {
        String imagePath = null;
        if (!AppHelper.WALLPAPERFOLDER.exists()) {
            AppHelper.WALLPAPERFOLDER.mkdirs();
        }
        try {
            imagePath = AppHelper.WALLPAPERFOLDER.getAbsolutePath() + "/" + string_filename;
            AppHelper.file_saved_image_path_wall = imagePath;
            FileOutputStream file = new FileOutputStream(imagePath);

            BufferedOutputStream bos = new BufferedOutputStream(file);
            bmp_finalbitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            // A partly written file is removed so that it is not shared.
            new File(imagePath).delete();
        }
        // Runs after both success and failure, with the path that was attempted.
        RefreshGallery(imagePath);
    }

    /**
     * From KitKat onward, a scan-file broadcast asks the media scanner to index this single file.
     * Older versions broadcast ACTION_MEDIA_MOUNTED with the file URI instead.
     */
    public void RefreshGallery(String imagePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(imagePath);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            File file = new File(imagePath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

    /**
     * setCancelable(false) stops back presses and outside touches from dismissing the dialog, so
     * the user must choose Yes or No.
     */
    private void openWallpaperDialog(final Bitmap bmp) {

        builder = new AlertDialog.Builder(this,R.style.AlertDialogCustom);
        builder.setMessage("Are you sure you want set this image as wallpaper?").setTitle("Set Wallpaper")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The screen size is read at tap time, so it reflects the
                                // orientation when the user confirms.
                                GetScreenWidthHeight();
                                wallpaperManager = WallpaperManager.getInstance(WallpaperPreviewActivity.this);
                                try {
                                    if (bmp != null) {
                                        wallpaperManager.setBitmap(bmp);
                                        // The screen's pixel size is offered as the desired
                                        // wallpaper size, so a 1080 by 2400 display suggests 1080
                                        // by 2400.
                                        wallpaperManager.suggestDesiredDimensions(width, height);
                                        Toast.makeText(WallpaperPreviewActivity.this, "Wallpaper set successfully.", Toast.LENGTH_LONG).show();
                                        // The screen closes only after the bitmap was set. Every
                                        // failure shows a toast and leaves the preview open.
                                        finish();
                                        overridePendingTransition(0, 0);
                                    } else {
                                        Toast.makeText(WallpaperPreviewActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WallpaperPreviewActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WallpaperPreviewActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(WallpaperPreviewActivity.this, "Failed to set wallpaper", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Set Wallpaper");
        alertDialog.show();
    }

    /**
     * Follows the same open, decode and close steps as the adapter's drawable loader.
     * BitmapFactory.decodeStream returns null when the data cannot be decoded, and the result then
     * reaches bmp_wallpaper as null.
     */
    private Bitmap bitmapFromAssetFilename(String fileName) {
        AssetManager am = getAssets();
        InputStream is = null;
        try {
            is = am.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(is);
        try {
            if (is != null) is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * widthPixels and heightPixels give the current display size in pixels for the current
     * orientation.
     */
    public void GetScreenWidthHeight() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * The banner is refreshed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    /**
     * On each call, ad_layout is shown and passed to AdNetworkClass.ShowBannerAd when
     * EUGeneralHelper.is_ad_show is true, and set to GONE otherwise.
     */
    private void LoadBannerAd() {

        RelativeLayout ad_layout;
        ad_layout = findViewById(R.id.ad_layout);
        if (EUGeneralHelper.is_ad_show) {
            ad_layout.setVisibility(View.VISIBLE);
            AdNetworkClass.ShowBannerAd(this, ad_layout);
        } else {
            ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * No interstitial is shown here. BackScreen finishes first, then super.onBackPressed runs,
     * with no transition animation.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets EUGeneralHelper.is_show_open_ad to true, as the list screen's BackScreen does, then
     * finishes with no animation.
     */
    private void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}

/*
 * Walks the wallpaper feature from the home screen. openList builds the list, assertCategory
 * checks the tab highlighting and the two-column grid against the bundled assets, openPreview taps
 * the second Abstract image, and the remaining tests act on the preview's set, share, cancel and
 * back buttons. Expected images are decoded from the app's own assets and compared with
 * Bitmap.sameAs, so the checks follow the asset files, not fixed pixels. The outcome is read from
 * Robolectric's records: the shadow WallpaperManager, the latest toast and dialog, sent broadcasts
 * and started activities.
 */
package com.jalmevan.screentools.displaytools.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmevan.screentools.displaytools.rp.Wallpaper.WallpaperListActivity;
import com.jalmevan.screentools.displaytools.rp.Wallpaper.WallpaperPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/** Issue 8: the wallpaper list, preview, set as wallpaper and share, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Each tab's views are named by suffix, as rel_abstract, view_abstract and txt_abstract, so
     * these five names reach every tab through view().
     */
    private static final String[] TABS = {"abstract", "animal", "architecture", "athletics", "birds"};
    private final Application app = RuntimeEnvironment.getApplication();

    private WallpaperListActivity openList() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_wallpaper).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(WallpaperListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperListActivity.class, intent).setup().get();
    }

    private RecyclerView grid(WallpaperListActivity list) {
        RecyclerView rv = list.findViewById(R.id.wallpaper_list_layout);
        // Measuring and laying out at 720 by 1280 makes the RecyclerView create and bind its child
        // views, which the child counts and the clicks below read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    private View view(WallpaperListActivity list, String prefix, String tab) {
        // The id is resolved by name at run time; for example "rel_" + "birds" gives
        // R.id.rel_birds.
        return list.findViewById(list.getResources().getIdentifier(prefix + tab, "id", app.getPackageName()));
    }

    /** The tab is highlighted, every other one shows the theme's TabTextColor; the grid shows its three images. */
    private void assertCategory(WallpaperListActivity list, String tab, String folder) {
        TypedValue tabColor = new TypedValue();
        assertTrue(list.getTheme().resolveAttribute(R.attr.TabTextColor, tabColor, true));
        for (String t : TABS) {
            boolean selected = t.equals(tab);
            // Only the selected tab has a background, hides its view_ marker and shows white text;
            // all five are checked, so a highlight left on another tab fails.
            assertEquals(selected, view(list, "rel_", t).getBackground() != null);
            assertEquals(selected ? View.GONE : View.VISIBLE, view(list, "view_", t).getVisibility());
            // The resolved theme attribute holds the colour value in data, compared with the text
            // colour in use.
            assertEquals(selected ? ContextCompat.getColor(list, R.color.white) : tabColor.data,
                    ((TextView) view(list, "txt_", t)).getCurrentTextColor());
        }
        RecyclerView rv = grid(list);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(3, rv.getAdapter().getItemCount());
        // Three items bound as three children means every image of the category has a view at this
        // size.
        assertEquals(3, rv.getChildCount());
        ImageView first = rv.getChildAt(0).findViewById(R.id.img_wallpaper);
        // Images are set as tile backgrounds, and the first must match 1.png in the category's
        // asset folder, e.g. Birds/1.png for the birds tab.
        assertTrue(((BitmapDrawable) first.getBackground()).getBitmap().sameAs(asset(folder + "/1.png")));
        // The empty view shows only while the adapter has no items; every category has images.
        assertEquals(View.GONE, list.findViewById(R.id.txt_empty_wallpaper).getVisibility());
    }

    private Bitmap asset(String path) {
        // Reads from the APK assets; any failure becomes an AssertionError, so a missing file
        // fails the test without a throws clause.
        try (InputStream in = app.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private WallpaperPreviewActivity openPreview() {
        WallpaperListActivity list = openList();
        // Child 1 is the second tile, which must pass Abstract/2.png under the extra key
        // "WallpaperFile:", colon included.
        grid(list).getChildAt(1).findViewById(R.id.img_wallpaper).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Abstract/2.png", intent.getStringExtra("WallpaperFile:"));
        return Robolectric.buildActivity(WallpaperPreviewActivity.class, intent).setup().get();
    }

    private Bitmap shown(WallpaperPreviewActivity preview) {
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
    }

    private AlertDialog askToSet(WallpaperPreviewActivity preview) {
        preview.findViewById(R.id.rel_wallpaperset).performClick();
        // The latest dialog shown in the test is taken to be the confirmation this click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private Bitmap systemWallpaper() {
        // Returns the bitmap the shadow WallpaperManager holds for the system screen, or null if
        // none was set, which the No case relies on.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void listOpensOnAbstract() {
        assertCategory(openList(), "abstract", "Abstract");
    }

    @Test
    public void anotherTabShowsItsCategory() {
        WallpaperListActivity list = openList();
        list.findViewById(R.id.rel_birds).performClick();
        assertCategory(list, "birds", "Birds");
    }

    @Test
    public void tappingAnImageOpensThePreview() {
        WallpaperPreviewActivity preview = openPreview();
        assertTrue(shown(preview).sameAs(asset("Abstract/2.png")));
    }

    @Test
    public void setAsWallpaperYes() {
        WallpaperPreviewActivity preview = openPreview();
        AlertDialog dialog = askToSet(preview);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work started by the button may be posted, so the looper runs before the wallpaper, the
        // toast and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap set = systemWallpaper();
        assertNotNull(set);
        assertTrue(set.sameAs(asset("Abstract/2.png")));
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void setAsWallpaperNoLeavesAllAsItWas() {
        WallpaperPreviewActivity preview = openPreview();
        AlertDialog dialog = askToSet(preview);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(systemWallpaper());
        // The latest toast text is null only if no toast was shown at all during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void shareSavesThePngAndOpensTheChooser() throws Exception {
        // As on a device, the public DCIM folder lies under the external storage root that
        // FileProvider's external-path names (Robolectric keeps them in two temp folders).
        File root = AppHelper.APPFOLDER.getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // Clears files from earlier runs so the single file after sharing is the one just saved;
        // listFiles gives null when the folder does not exist, which is treated as empty.
        File[] old = AppHelper.WALLPAPERFOLDER.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        WallpaperPreviewActivity preview = openPreview();
        preview.findViewById(R.id.rel_share).performClick();

        File[] saved = AppHelper.WALLPAPERFOLDER.listFiles();
        assertEquals(1, saved.length);
        File file = saved[0];
        byte[] magic = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(magic));
        }
        assertEquals("\u0089PNG", new String(magic, "ISO-8859-1"));
        try (InputStream in = new FileInputStream(file)) {
            assertTrue(BitmapFactory.decodeStream(in).sameAs(asset("Abstract/2.png")));
        }

        boolean scanned = false;
        // Among all broadcasts sent in the test, one must ask the media scanner to scan the saved
        // file by its file URI.
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())
                    && Uri.fromFile(file).equals(b.getData());
        }
        assertTrue(scanned);

        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The stream must be a content URI from the FileProvider, with authority package name plus
        // .file_provider, path name wallpaper and the saved file's name; a file URI would not
        // match.
        assertEquals(Uri.parse("content://" + app.getPackageName() + ".file_provider/wallpaper/" + file.getName()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cancelAndBackCloseThePreview() {
        WallpaperPreviewActivity preview = openPreview();
        preview.findViewById(R.id.rel_cancel).performClick();
        assertTrue(preview.isFinishing());

        // A new preview is opened for back, since the first one is already finishing.
        preview = openPreview();
        preview.findViewById(R.id.rel_back).performClick();
        assertTrue(preview.isFinishing());
    }
}

/*
 * Shows a two-column grid of wallpaper images grouped by asset folder, with five category tabs
 * across the top. Each tab click stores its folder name in selected_category, returns every tab to
 * the unselected look through ResetViews, highlights the clicked tab, and then calls
 * BindRecycleView. BindRecycleView lists that asset folder and hands a fresh WallpaperListAdapter
 * to the grid. onCreation wires the views and listeners, then runs the same highlight-and-bind
 * sequence for the Abstract tab so the screen opens on it. The banner is reloaded on every resume,
 * and leaving the screen goes through the interstitial manager or BackScreen.
 */
package com.jalmevan.screentools.displaytools.rp.Wallpaper;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jalmevan.screentools.displaytools.rp.AdNetworkClass;
import com.jalmevan.screentools.displaytools.rp.AppUtils.EmptyRecycleView;
import com.jalmevan.screentools.displaytools.rp.BaseActivity;
import com.jalmevan.screentools.displaytools.rp.EUGeneralHelper;
import com.jalmevan.screentools.displaytools.rp.R;
import com.jalmevan.screentools.displaytools.rp.appads.MyInterstitialAdsManager;

import java.io.IOException;
import java.util.ArrayList;

public class WallpaperListActivity extends BaseActivity {

    RelativeLayout rel_back;
    /**
     * Each category has three views that move together: the tab container (rel_), an indicator
     * view (view_) hidden while its tab is selected, and the label (txt_) turned white while
     * selected. Adding a category means handling its three views in ResetViews and in a new
     * listener.
     */
    RelativeLayout rel_abstract,rel_animal,rel_architecture,rel_athletics,rel_birds;
    View view_abstract,view_animal,view_architecture,view_athletics,view_birds;
    TextView txt_abstract,txt_animal,txt_architecture,txt_athletics,txt_birds;

    /**
     * One list instance is kept for the whole screen. BindRecycleView clears and refills it, and
     * each new adapter is given this same object.
     */
    ArrayList <String > wallpaperPathList = new ArrayList <>();
    WallpaperListAdapter wallpaperadapter;

    /**
     * ResetViews uses these two fields to resolve the TabTextColor attribute. typedValue is
     * overwritten on each resolve, so its data is only read right after resolveAttribute.
     */
    Resources.Theme theme;
    TypedValue typedValue;
    TextView text_empty_wallpaper;

    /**
     * Read by BindRecycleView as an asset folder name. Its start value must equal
     * abstract_category so that the initial highlight and the initial list agree.
     */
    String selected_category = "Abstract";
    public static String abstract_category = "Abstract";
    public static String animal_category = "Animal";
    public static String architecture_category = "Architecture";
    public static String athletics_category = "Athletics";
    public static String birds_category = "Birds";

    EmptyRecycleView rv_wallpaper_list;
    /**
     * Loaded once in onCreation and played by the back button before it leaves the screen.
     */
    Animation pushanim;

    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        // Only Resources.NotFoundException is caught here. A missing layout, animation or color
        // resource stops setup with a logged stack trace, leaving later views and listeners unset.
        try {
            setContentView(R.layout.activity_wallpaperlist);

            // The manager is created before any listener is attached, so interstitialAdManager is
            // already set when onBackPressed first runs.
            LoadInterstitialAd();

            // theme and typedValue must be ready before the first ResetViews call below and before
            // any tab is clicked.
            typedValue = new TypedValue();
            theme = getTheme();

            pushanim = AnimationUtils.loadAnimation(this, R.anim.view_push);

            rel_back = findViewById(R.id.rel_back);
            rel_abstract = findViewById(R.id.rel_abstract);
            rel_animal = findViewById(R.id.rel_animal);
            rel_architecture = findViewById(R.id.rel_architecture);
            rel_athletics = findViewById(R.id.rel_athletics);
            rel_birds = findViewById(R.id.rel_birds);

            view_abstract = findViewById(R.id.view_abstract);
            view_animal = findViewById(R.id.view_animal);
            view_architecture = findViewById(R.id.view_architecture);
            view_athletics = findViewById(R.id.view_athletics);
            view_birds = findViewById(R.id.view_birds);

            txt_abstract = findViewById(R.id.txt_abstract);
            txt_animal = findViewById(R.id.txt_animal);
            txt_architecture = findViewById(R.id.txt_architecture);
            txt_athletics = findViewById(R.id.txt_athletics);
            txt_birds = findViewById(R.id.txt_birds);

            rv_wallpaper_list = findViewById(R.id.wallpaper_list_layout);
            text_empty_wallpaper = findViewById(R.id.txt_empty_wallpaper);
            // The grid has two columns per row. Fixed size tells RecyclerView that its own bounds
            // do not change with adapter contents, and the empty-wallpaper text view is registered
            // with the EmptyRecycleView.
            rv_wallpaper_list.setHasFixedSize(true);
            rv_wallpaper_list.setLayoutManager(new GridLayoutManager(this, 2));
            rv_wallpaper_list.setEmptyView(text_empty_wallpaper);

            rel_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(pushanim);
                    onBackPressed();
                }
            });

            // Every tab listener keeps the same order. It sets the category first, because
            // BindRecycleView reads it, then resets all tabs, then highlights this tab so the
            // reset does not undo it, and finally rebinds.
            rel_abstract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_category = abstract_category;
                    ResetViews();
                    view_abstract.setVisibility(View.GONE);
                    rel_abstract.setBackgroundResource(R.drawable.sd_category_selected_bg);
                    txt_abstract.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
                    BindRecycleView();
                }
            });

            rel_animal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_category = animal_category;
                    ResetViews();
                    view_animal.setVisibility(View.GONE);
                    rel_animal.setBackgroundResource(R.drawable.sd_category_selected_bg);
                    txt_animal.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
                    BindRecycleView();
                }
            });

            rel_architecture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_category = architecture_category;
                    ResetViews();
                    view_architecture.setVisibility(View.GONE);
                    rel_architecture.setBackgroundResource(R.drawable.sd_category_selected_bg);
                    txt_architecture.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
                    BindRecycleView();
                }
            });

            rel_athletics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_category = athletics_category;
                    ResetViews();
                    view_athletics.setVisibility(View.GONE);
                    rel_athletics.setBackgroundResource(R.drawable.sd_category_selected_bg);
                    txt_athletics.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
                    BindRecycleView();
                }
            });

            rel_birds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected_category = birds_category;
                    ResetViews();
                    view_birds.setVisibility(View.GONE);
                    rel_birds.setBackgroundResource(R.drawable.sd_category_selected_bg);
                    txt_birds.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
                    BindRecycleView();
                }
            });

            // This mirrors a click on the Abstract tab without going through the listener, so the
            // screen first shows the Abstract folder with its tab highlighted.
            ResetViews();
            view_abstract.setVisibility(View.GONE);
            rel_abstract.setBackgroundResource(R.drawable.sd_category_selected_bg);
            txt_abstract.setTextColor(ContextCompat.getColor(WallpaperListActivity.this, R.color.white));
            BindRecycleView();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts all five tabs in the unselected state: indicator visible, no background, and the label
     * in the theme's TabTextColor. With resolveRefs true, attribute references are followed, so
     * typedValue.data is used directly as the color int.
     */
    private void ResetViews() {

        theme.resolveAttribute(R.attr.TabTextColor, typedValue, true);
        int color = typedValue.data;

        view_abstract.setVisibility(View.VISIBLE);
        view_animal.setVisibility(View.VISIBLE);
        view_architecture.setVisibility(View.VISIBLE);
        view_athletics.setVisibility(View.VISIBLE);
        view_birds.setVisibility(View.VISIBLE);

        // A resource id of 0 removes the background, clearing the selected drawable from whichever
        // tab had it.
        rel_abstract.setBackgroundResource(0);
        rel_animal.setBackgroundResource(0);
        rel_architecture.setBackgroundResource(0);
        rel_athletics.setBackgroundResource(0);
        rel_birds.setBackgroundResource(0);

        txt_abstract.setTextColor(color);
        txt_animal.setTextColor(color);
        txt_architecture.setTextColor(color);
        txt_athletics.setTextColor(color);
        txt_birds.setTextColor(color);

    }

    /**
     * Lists the entries directly inside the asset folder named by selected_category and prefixes
     * each with that folder to form an asset-relative path. For example, folder "Birds" with a.jpg
     * and b.jpg yields "Birds/a.jpg" and "Birds/b.jpg", which the adapter later opens through
     * AssetManager.open.
     */
    private void BindRecycleView() {
        AssetManager assetManager = getAssets();
        String[] files = null;

        try {
            files = assetManager.list(selected_category);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Clearing first keeps the previous category's paths out of the new grid. The size check
        // only skips clear on a list that is already empty.
        if(wallpaperPathList.size() > 0){
            wallpaperPathList.clear();
        }
        // An empty folder adds nothing, so the grid receives an empty list.
        if (files.length > 0) {
            for (int index = 0; index < files.length; index++) {
                wallpaperPathList.add(selected_category+"/"+files[index]);
            }
        }

        // A new adapter is built on every category change and replaces the old one, so the grid
        // rebinds from the first position.
        wallpaperadapter = new WallpaperListAdapter(this, wallpaperPathList);
        rv_wallpaper_list.setAdapter(wallpaperadapter);
    }

    /**
     * The banner is refreshed on every resume, including on return from the preview screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    /**
     * Only delegates to LoadBannerAd.
     */
    private void AdMobConsent() {
        LoadBannerAd();
    }

    /**
     * Looks up ad_layout on each call. When EUGeneralHelper.is_ad_show is true, the layout is made
     * visible and passed to AdNetworkClass.ShowBannerAd; otherwise it is set to GONE so it takes
     * no space.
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
     * The anonymous subclass defines what follows the interstitial: onSuccessInterstitialAd closes
     * the screen through BackScreen, and onFailedInterstitialAd does nothing.
     */
    private void LoadInterstitialAd() {

        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };
    }

    /**
     * If the manager exists, the interstitial is asked to show; otherwise BackScreen runs. In both
     * cases super.onBackPressed runs next, and overridePendingTransition(0, 0) requests no exit
     * animation.
     */
    @Override
    public void onBackPressed() {

        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Sets the static flag EUGeneralHelper.is_show_open_ad to true before finishing with no
     * transition animation.
     */
    private void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }


}

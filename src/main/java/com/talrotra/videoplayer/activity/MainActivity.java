/*
 * Runs the main screen, where a navigation drawer switches between a root video library fragment
 * and private, SD card and stream fragments pushed onto the back stack. Options menu items change
 * with the current section. Most navigation, and the floating button, go through
 * InterstitialAdManager.showAd and do their real work in its callback, which runs after a
 * dismissed ad or when no ad was shown. A full-screen overlay that swallows taps is reused for
 * scan progress, a delayed ad trigger and a message before exit. A back press closes the drawer,
 * lets fragments handle it, pops the back stack, and finally opens an exit dialog that leads to
 * exitWithAd.
 */
package com.talrotra.videoplayer.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.umeng.analytics.MobclickAgent;

import com.talrotra.videoplayer.R;
import com.talrotra.videoplayer.widget.MessageDialog;

import app.player.ui.FileBrowserFragment;
import app.player.ui.PrivateVideoFragment;
import app.player.ui.StreamInputFragment;
import app.player.ui.VideoLibraryFragment;
import market.MarketLauncher;
import util.PermissionCallback;
import util.PlaybackLauncher;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created once in showDefaultFragment and reused. Many public methods do nothing while it is
     * null.
     */
    private VideoLibraryFragment videoFragment;
    /**
     * These tags both identify fragments in the manager and choose the toolbar title in
     * switchFragment.
     */
    private final String videoTag = "VIDEO";
    private final String privateTag = "PRIVATE";
    private final String streamTag = "STREAM";
    private final String sdcardTag = "SDCARD";
    private Toolbar toolbar;
    private FloatingActionButton fab;
    private FragmentManager fragmentManager;
    /**
     * 3 = private section
     */
    private int currentSection = 0;

    private boolean searchActive = false;
    private Menu optionsMenu;
    /**
     * Set to true in onCreate, before the menu is built, so updateMenuVisibility shows the add
     * item.
     */
    private boolean menuReady = false;
    private View loadingOverlay;
    /**
     * Consumed at most once by onActivityResult, and then cleared.
     */
    private PermissionCallback pendingResultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Hidden at start, and shown later by navigation or by updateFabVisibility.
        fab.hide();
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 按钮点击时，展示插屏广告，广告后的回调里触发加载本地视频
                InterstitialAdManager.showAd(MainActivity.this, new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onResult(int code) {
                        loadVideos();
                    }
                });
            }
        });

        // Must be set before onCreateOptionsMenu calls updateMenuVisibility, or the add item would
        // be hidden.
        menuReady = true;

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // 默认加载
        showDefaultFragment();

        // Assigned after showDefaultFragment, which uses getSupportFragmentManager directly.
        // Methods that read this field run only from later callbacks.
        fragmentManager = getSupportFragmentManager();
        // Request code 100 is matched in onRequestPermissionsResult. If the permission is already
        // granted, no request is made and this class starts no scan here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        }

    }

    /**
     * Must run after setContentView, because it looks up the toolbar and the overlay. Replacing
     * without the back stack makes the library the root, so a back stack count of 0 means the
     * library is showing.
     */
    private void showDefaultFragment() {
        if (videoFragment == null) {
            videoFragment = new VideoLibraryFragment();
        }
        switchFragment(videoFragment, videoTag, false);
        // 加载遮罩层 - 点击拦截，防止穿透
        loadingOverlay = findViewById(R.id.loadingOverlay);
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件，防止穿透到下方 UI
            }
        });
    }

    private void loadVideos() {
        // 加载本地视频
        if (videoFragment != null) {
            videoFragment.startScan();
        }
    }


    /**
     * Pushed fragments are added on top of the library, so popping returns to it, while replace is
     * used only for the root. Any tag other than the three listed, including VIDEO, gets the app
     * name as title.
     */
    private void switchFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            transaction.add(R.id.container, fragment, tag);
            transaction.addToBackStack(tag);
        } else {
            transaction.replace(R.id.container, fragment, tag);
        }
        if (tag.equals(privateTag)) {
            toolbar.setTitle(R.string.private_video);
        } else if (tag.equals(streamTag)) {
            toolbar.setTitle(R.string.stream_video);
        } else if (tag.equals(sdcardTag)) {
            toolbar.setTitle(R.string.sdcard_video);
        } else {
            toolbar.setTitle(R.string.app_name);
        }
        transaction.commit();
    }

    private void exitApp() {
        finish();
        // 杀掉整个进程
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Before the fixed epoch-millisecond cutoff, or without an overlay, the app exits at once.
     * After the cutoff it forces an interstitial, ignoring the interval. Code 10001 exits
     * immediately, and any other code shows a text for 1.5 s and then exits.
     */
    private void exitWithAd() {
        // 超过固定时间点后，退出前才展示插屏广告
        if (loadingOverlay != null
                && 1698854400000L - System.currentTimeMillis() < 0) {
            InterstitialAdManager.showAdForced(MainActivity.this, true, new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int code) {
                    if (code == 10001) {
                        exitApp();
                    } else {
                        // 广告关闭后，先显示文字提示1.5秒，再退出
                        if (loadingOverlay != null) {
                            ((TextView) loadingOverlay.findViewById(R.id.loadingText)).setText(R.string.futher_resources);
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitApp();
                                }
                            }, 1500L);
                        }
                    }
                }
            });
        } else {
            exitApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only index 0 is checked, because only one permission was requested. An empty result
        // array counts as denied.
        if (requestCode == 100) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                Toast.makeText(this, "Read SdCard Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void filterVideos(String query) {
        if (videoFragment != null) {
            videoFragment.filterVideos(query);
        }
    }

    public void showRemoveAdsDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle("Remove ADs");
        builder.setMessage("To be a premium user, you should download Video Player Premium, which is an AD free version of this app.");
        builder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MarketLauncher.openAppPage(MainActivity.this, "com.video.player.premium");
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void refreshLibrary() {
        if (videoFragment != null) {
            videoFragment.refreshAll();
        }
    }

    public void reloadRecentVideos() {
        if (videoFragment != null) {
            videoFragment.reloadRecent();
        }
    }

    /**
     * Kept until onActivityResult sees request 2001 with RESULT_OK. Any other result leaves it in
     * place.
     */
    public void setPendingResultCallback(PermissionCallback callback) {
        this.pendingResultCallback = callback;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Shows "Loading..." for 3 s while the overlay swallows taps, then hides it and forces an
        // interstitial. Only the 10001 result shows a toast.
        if (id == R.id.menu_add) {
            if (loadingOverlay != null) {
                TextView tv = loadingOverlay.findViewById(R.id.loadingText);
                tv.setText("Loading...");
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                            // 忽略展示间隔，强制弹出
                            InterstitialAdManager.showAdForced(MainActivity.this, true, new InterstitialAdManager.AdCallback() {
                                @Override
                                public void onResult(int code) {
                                    // 10001 表示未能展示插屏
                                    if (code == 10001) {
                                        // Posting to the UI thread keeps the toast on the main
                                        // thread, whichever thread the callback runs on.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MainActivity.this, "No Resource, try later.", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }, 3000L);
            }
        } else if (id == R.id.menu_collect) {
            // The cast holds because only nav_private adds a fragment under privateTag, and it is
            // a PrivateVideoFragment.
            if (fragmentManager.findFragmentByTag(privateTag) != null) {
                ((PrivateVideoFragment) fragmentManager.findFragmentByTag(privateTag)).unlock();
            }
        } else if (id == R.id.menu_refresh) {
            if (videoFragment != null) {
                videoFragment.clearRecent();
            }
        } else if (id == R.id.menu_info) {
            Snackbar.make(fab, R.string.check_version, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared after one use, so a later result cannot fire it again.
        if (resultCode == RESULT_OK && requestCode == 2001 && pendingResultCallback != null) {
            pendingResultCallback.onPermissionResult(true);
            pendingResultCallback = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Default: show add (normal), hide others
        updateMenuVisibility(0, true);
        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // 获取SearchView实例并设置监听器
        SearchView sv = (SearchView) MenuItemCompat.getActionView(searchItem);
        // If the search item has no action view, neither listener is set.
        if (sv != null) {
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filterVideos(query);
                    // Returning false lets SearchView perform its default submit action after
                    // filtering.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // No filtering happens while typing; filtering happens only on submit.
                    return false;
                }
            });

            // 设置MenuItem的监听器，以处理搜索视图的展开和收起事件
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    searchActive = true;
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchActive = false;
                    // 搜索视图收起时清除过滤，显示所有数据
                    filterVideos("");
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * The section is stored even before the menu exists. Collapsing an open search first ends it,
     * and its collapse listener clears the filter. Section 1 adds search, 2 adds refresh and 3
     * adds collect and info. Any other section, or enable false, leaves only the add item.
     */
    public void updateMenuVisibility(int section, boolean enable) {
        currentSection = section;
        if (searchActive) {
            toolbar.collapseActionView();
        }
        if (optionsMenu == null)
            return;
        MenuItem addItem = optionsMenu.findItem(R.id.menu_add);
        if (menuReady) {
            addItem.setVisible(true);
        } else {
            addItem.setVisible(false);
        }

        optionsMenu.findItem(R.id.menu_search).setVisible(false);
        optionsMenu.findItem(R.id.menu_refresh).setVisible(false);
        optionsMenu.findItem(R.id.menu_collect).setVisible(false);
        optionsMenu.findItem(R.id.menu_info).setVisible(false);

        if (enable) {
            switch (section) {
                case 1:
                    optionsMenu.findItem(R.id.menu_search).setVisible(true);
                    break;
                case 2:
                    optionsMenu.findItem(R.id.menu_refresh).setVisible(true);
                    break;
                case 3:
                    optionsMenu.findItem(R.id.menu_collect).setVisible(true);
                    optionsMenu.findItem(R.id.menu_info).setVisible(true);
                    break;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each navigation branch pops one back stack entry, if any, so the next push lands on the
        // library rather than on another pushed fragment.
        if (id == R.id.nav_video) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            InterstitialAdManager.showAd(this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int code) {
                    fab.show();
                    toolbar.setTitle(R.string.app_name);
                    updateMenuVisibility(0, true);
                }
            });
        } else if (id == R.id.nav_private) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            InterstitialAdManager.showAd(this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int code) {
                    switchFragment(new PrivateVideoFragment(), privateTag, true);
                    fab.hide();
                    updateMenuVisibility(3, true);
                }
            });
        } else if (id == R.id.nav_sdcard) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            InterstitialAdManager.showAd(this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int code) {
                    switchFragment(new FileBrowserFragment(), sdcardTag, true);
                    fab.hide();
                    updateMenuVisibility(0, true);
                }
            });
        } else if (id == R.id.nav_stream) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            InterstitialAdManager.showAd(this, new InterstitialAdManager.AdCallback() {
                @Override
                public void onResult(int code) {
                    switchFragment(new StreamInputFragment(), streamTag, true);
                    fab.hide();
                    updateMenuVisibility(0, true);
                }
            });
        } else if (id == R.id.nav_share) {
            PlaybackLauncher.shareApp(this);
        } else if (id == R.id.nav_remove_ads) {
            showRemoveAdsDialog();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every item, including share and remove ads.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every branch below returns true, so the back key never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // Handle back press in fragments if applicable
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // When the library reports canGoBack, the press ends here without showing the
                    // exit dialog.
                    if (videoFragment != null && videoFragment.canGoBack()) {
                        return true;
                    }
                } else {
                    // If we are in a fragment pushed to backstack (e.g. SdCard)
                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        if (fragmentManager.findFragmentByTag(sdcardTag) != null) {
                            if (((FileBrowserFragment) fragmentManager.findFragmentByTag(sdcardTag)).navigateUp()) {
                                return true;
                            }
                        }
                        fragmentManager.popBackStack();
                        toolbar.setTitle(R.string.app_name);
                        fab.show();
                        updateMenuVisibility(0, true);
                        return true;
                    }
                }

                // Cancel keeps the app open, while both confirm and close go through exitWithAd.
                ExitDialog.show(this, new ExitDialog.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        exitWithAd();
                    }

                    @Override
                    public void onClose() {
                        exitWithAd();
                    }
                });
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the button only if it is hidden, the library is not scanning and nothing is pushed.
     * Hiding has no condition, and a null library makes this a no-op.
     */
    public void updateFabVisibility(boolean show) {
        if (videoFragment == null)
            return;
        if (show) {
            if (!fab.isShown() && !videoFragment.isScanning() && fragmentManager.getBackStackEntryCount() == 0) {
                fab.show();
            }
        } else {
            if (fab.isShown()) {
                fab.hide();
            }
        }
    }

    /**
     * Uses the same overlay as the ad flows, overwriting whatever text they set.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingOverlay != null) {
            if (visible) {
                TextView tv = loadingOverlay.findViewById(R.id.loadingText);
                tv.setText(R.string.scanning);
                loadingOverlay.setVisibility(View.VISIBLE);
            } else {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    // 生命周期
    @Override
    protected void onResume() {
        super.onResume();
        // Opens the analytics session, which onPause closes.
        MobclickAgent.onResume(this);
        // Runs on every resume, including a return from an interstitial, so the recent list and
        // the native ad are refreshed each time.
        reloadRecentVideos();
        if (videoFragment != null) {
            videoFragment.loadNativeAd();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

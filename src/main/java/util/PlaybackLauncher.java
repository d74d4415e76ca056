package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talrotra.videoplayer.activity.VideoPlayerActivity;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.bean.VideoItem;

import market.MarketLauncher;

/**
 * Starts the player with the extras it reads, and the app's share and settings screens.
 */
public class PlaybackLauncher {

    /** Plays the video at index of VideoPlayerActivity.playlist. */
    public static void playVideo(Context ctx, VideoItem item, int index) {
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("path", item.getPath() + "/" + item.getTitle());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("index", index);
        ctx.startActivity(intent);
    }

    public static void launchFile(Context ctx, String path, String name) {
        Intent intent = new Intent(ctx, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", name);
        ctx.startActivity(intent);
    }

    public static void playStream(Context ctx, StreamItem item) {
        launchFile(ctx, item.getPath(), item.getPath());
    }

    /** A share chooser with the app's store link. */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, MarketLauncher.WEB_DETAILS + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /** The system's app-details settings screen of this app. */
    public static void openSettings(Context ctx, VideoItem item) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", ctx.getPackageName(), null));
        ctx.startActivity(intent);
    }
}

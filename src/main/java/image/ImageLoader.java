package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a video's thumbnail in an ImageView: the placeholder at once, then a frame of the video
 * made off the main thread, or the error image when there is none.
 */
public class ImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private String path;
    private boolean centerCrop;
    private int placeholderRes;
    private int errorRes;

    private ImageLoader() {
    }

    public static ImageLoader with(Context ctx) {
        return new ImageLoader();
    }

    public ImageLoader load(String path) {
        this.path = path;
        return this;
    }

    public ImageLoader centerCrop() {
        this.centerCrop = true;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        this.errorRes = resId;
        return this;
    }

    public void into(final ImageView view) {
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        view.setImageResource(placeholderRes);
        // A recycled row may be bound to another video before the frame is ready.
        view.setTag(path);
        final String target = path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = readFrame(target);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!target.equals(view.getTag())) {
                            return;
                        }
                        if (frame != null) {
                            view.setImageBitmap(frame);
                        } else {
                            view.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap readFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

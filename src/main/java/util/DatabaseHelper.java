package util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talrotra.videoplayer.bean.StreamItem;
import com.talrotra.videoplayer.bean.VideoItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's database calls on the videos and saved streams. Errors are printed and the call has
 * no effect, except in clearVideos, whose caller handles them.
 */
public class DatabaseHelper {

    /** Inserts the video, or updates its row when it has an id. */
    public static void save(Context ctx, VideoItem item) {
        saveOrUpdate(ctx, item);
    }

    public static void updateVideo(Context ctx, VideoItem item) {
        saveOrUpdate(ctx, item);
    }

    public static void deleteVideo(Context ctx, VideoItem item) {
        delete(ctx, item);
    }

    /** Deletes the rows that are not private: the MediaStore cannot see hidden files. */
    public static void clearVideos(Context ctx) throws DbException {
        DbUtils.create(ctx).execNonQuery("DELETE FROM video WHERE isPrivate != ?", true);
    }

    /** Runs the given SQL as it is. */
    public static void execSql(Context ctx, String sql) {
        try {
            DbUtils.create(ctx).execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** The saved streams, newest first: ids grow with each save. */
    public static List<StreamItem> getStreamItems(Context ctx) {
        try {
            return DbUtils.create(ctx).findAll(Selector.from(StreamItem.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<StreamItem>();
        }
    }

    public static void saveStreamItem(Context ctx, StreamItem item) {
        item.setModifyDate(new Date(System.currentTimeMillis()));
        saveOrUpdate(ctx, item);
    }

    public static void deleteStream(Context ctx, StreamItem item) {
        delete(ctx, item);
    }

    private static void saveOrUpdate(Context ctx, Object entity) {
        try {
            DbUtils.create(ctx).saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static void delete(Context ctx, Object entity) {
        try {
            DbUtils.create(ctx).delete(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Builds and updates one download notification that uses a custom RemoteViews layout, with the
 * layout and its child views looked up by resource name. The constructor creates the
 * low-importance "download" channel, takes the next id from a counter shared by all instances, and
 * sets up the builder and click intent. The setters change either the RemoteViews or the builder
 * and return this for chaining. Nothing reaches the status bar until show, which posts the current
 * state under the id. Calling show again after more setters updates the same notification, and
 * cancel removes it.
 */
package com.download.acore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.download.tools.Tools;

/**
 * 下载进度通知栏，布局和其中的 view 按名字查找
 */
public class MyNotifiction {
    private static final String CHANNEL_ID = "download";
    /**
     * Shared by all instances, so ids run 1, 2, 3 in the order notifications are created.
     */
    private static int nextId = 1;

    private Context context;
    private NotificationManager manager;
    private Notification.Builder builder;
    private RemoteViews views;
    private int notifyId;
    private int iconId, titleId, contentId, progressId;

    /**
     * @param layoutName 通知布局名
     * @param smlTitle 通知栏的小标题
     * @param clickIntent 点击通知打开的界面
     * @param smlIcon 状态栏小图标
     */
    public MyNotifiction(Context context, String layoutName, String smlTitle, Intent clickIntent, int smlIcon) {
        this.context = context;
        // The id is also the PendingIntent request code, so with FLAG_UPDATE_CURRENT each
        // notification keeps its own click intent instead of overwriting another's extras.
        notifyId = nextId++;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(Tools.getIdByName(context, "string", "vs_notification_channel")), NotificationManager.IMPORTANCE_LOW));
        // getIdByName returns 0 for a name the package does not have.
        views = new RemoteViews(context.getPackageName(), Tools.getIdByName(context, "layout", layoutName));
        iconId = Tools.getIdByName(context, "id", "vs_notification_icon");
        titleId = Tools.getIdByName(context, "id", "vs_notification_title");
        contentId = Tools.getIdByName(context, "id", "vs_notification_content");
        progressId = Tools.getIdByName(context, "id", "vs_notification_progress");
        builder = new Notification.Builder(context, CHANNEL_ID).setCustomContentView(views)
                .setTicker(smlTitle).setSubText(smlTitle).setSmallIcon(smlIcon).setOnlyAlertOnce(true);
        setClickIntent(clickIntent);
    }

    public MyNotifiction setTitle(String title) {
        // Like every RemoteViews setter here, this takes effect at the next show.
        views.setTextViewText(titleId, title);
        return this;
    }

    public MyNotifiction setContentText(String text) {
        views.setTextViewText(contentId, text);
        return this;
    }

    public MyNotifiction setIcon(int icon) {
        views.setImageViewResource(iconId, icon);
        return this;
    }

    public MyNotifiction setSmlIcon(int smlIcon) {
        builder.setSmallIcon(smlIcon);
        return this;
    }

    /** 是否可被用户清除 */
    public MyNotifiction setIsCanClear(boolean canClear) {
        // Ongoing notifications cannot be swiped away, so canClear false maps to ongoing true.
        builder.setOngoing(!canClear);
        return this;
    }

    public MyNotifiction setProgressBar(int max, int progress, boolean indeterminate) {
        // When indeterminate is true the bar ignores max and progress.
        views.setProgressBar(progressId, max, progress, indeterminate);
        return this;
    }

    public MyNotifiction setClickIntent(Intent clickIntent) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so calling this again retargets the click.
        builder.setContentIntent(PendingIntent.getActivity(context, notifyId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return this;
    }

    public void show() {
        // Builds a new Notification from the builder's current state on each call.
        manager.notify(notifyId, builder.build());
    }

    public void cancel() {
        manager.cancel(notifyId);
    }
}

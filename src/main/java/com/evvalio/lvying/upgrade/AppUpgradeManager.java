/*
 * One shared checker that needs its calls in order. init stores a Context and reads the installed
 * versionCode. checkLatestVersionBackground fetches the latest release on the IO scheduler and
 * compares versions on the main thread. unInit disposes any pending check and drops the Context. A
 * check without init, or after unInit, returns at once, and starting a new check disposes the one
 * before it.
 */
package com.evvalio.lvying.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evvalio.lvying.utils.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 问升级服务（UpgradeService）要最新版本，比当前 versionCode 新就弹框提示；“立即更新”用浏览器打开下载地址。
 */
public class AppUpgradeManager implements AppUpgrade {

    private static final AppUpgradeManager instance = new AppUpgradeManager();

    private Context context;
    private int versionCode;
    private Disposable checking;

    public static AppUpgrade getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        // The Context is kept as given. The dialog only appears when it is an Activity that is not
        // finishing.
        this.context = context;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With versionCode 0, any release with a positive versionCode compares as newer.
            versionCode = 0;
        }
    }

    @Override
    public void checkLatestVersionBackground() {
        if (context == null) return;
        final String packageName = context.getPackageName();
        // Cancels an earlier check that has not delivered yet, so only the latest call can show a
        // dialog from its result.
        unsubscribe();
        // The network call runs on an IO thread. Its result is delivered on the main thread
        // because showUpgrade builds a dialog.
        checking = Observable.fromCallable(() -> UpgradeService.getInstance().latestRelease(packageName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpgradeService.Release>() {
                    @Override
                    public void accept(UpgradeService.Release release) {
                        // The comparison is strict: with 12 installed, a release of 12 shows
                        // nothing and a release of 13 shows the dialog.
                        if (release.versionCode > versionCode) showUpgrade(release);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // 没有新版本（fromCallable 得到 null）或服务不可达：后台检查不打扰用户
                        LogUtils2.e("检查新版本：" + e);
                    }
                });
    }

    private void showUpgrade(final UpgradeService.Release release) {
        // Returns silently when init was given a non-Activity Context or the Activity is
        // finishing, since the dialog needs a live Activity window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
        final Activity activity = (Activity) context;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + release.versionName)
                .setMessage(release.notes)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the download URL to whichever app handles ACTION_VIEW for it; this
                        // class does not download anything itself.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(release.url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    @Override
    public void unInit() {
        unsubscribe();
        // Clearing the Context after disposing releases the Activity and turns later checks into
        // no-ops until init runs again.
        context = null;
    }

    private void unsubscribe() {
        // Does nothing when no check is pending; disposing a check that has already finished has
        // no effect.
        if (checking != null) checking.dispose();
        checking = null;
    }
}

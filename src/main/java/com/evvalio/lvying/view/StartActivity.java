/*
 * Launch screen that goes full screen and starts copying three bundled assets into the app's
 * "record" files directory in the background. It then checks the FIRSTStart flag through SPHelper.
 * On a first start it shows a consent dialog that cannot be cancelled and has tappable agreement
 * and privacy links. Agreeing stores the flag and opens the main screen; disagreeing closes the
 * app screen. Later starts go to the main screen after a one-second delay.
 */
package com.evvalio.lvying.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.helper.SPHelper;
import com.evvalio.lvying.utils.FileUtils;
import com.tencent.mm.opensdk.utils.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;

public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_start);
        // The asset copying starts before the consent check, so it runs whatever the user chooses.
        initPlugin();
        // Defaults to true, so a missing key counts as a first start.
        Boolean isFirstStart = SPHelper.getBoolean(this, "FIRSTStart", true);
        if (isFirstStart) {
            TextView tv = new TextView(this);
            tv.setPadding(30, 30, 30, 30);
            tv.setText("请你务必审慎阅读，充分理解”服务协议“和”隐私政策“各条款，包括但不限于：为了更好的像你提供服务，我们需要手机你的设备标识，操作日志等信息，用于分析优化应用性能。\n你可阅读");
            SpannableString spannableString = new SpannableString("《服务协议》");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ContentWebViewActivity.startActivity(StartActivity.this, "http://www.travelapp.example/app/protocol", "平台协议");
                }
            };
            // The span covers the whole bracketed title, from 0 to its length, so a tap anywhere
            // on it opens the page.
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spannableString);
            tv.append("和");
            SpannableString spannablePrivacy = new SpannableString("《隐私政策》");
            ClickableSpan clickablePrivacy = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(StartActivity.this, MyWebViewActivity.class);
                    intent.putExtra("url", "https://www.travelapp.example/static/app/privacy_policy.html");
                    startActivity(intent);
                }
            };
            spannablePrivacy.setSpan(clickablePrivacy, 0, spannablePrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.append(spannablePrivacy);
            tv.append("了解详细信息。如果你同意请点击下面按钮开始接受我们的服务");
            // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            AlertDialog dialog = new AlertDialog.Builder(this).setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only agreeing stores false; declining saves nothing, so the dialog returns
                    // on the next launch.
                    SPHelper.saveBoolean(StartActivity.this, "FIRSTStart", false);
                    gotoMainActivity();
                }
            }).setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).setView(tv).setTitle("服务协议与隐私政策").setCancelable(false).create();
            dialog.show();
        } else {
            gotoMainActivity();
        }
    }

    private void gotoMainActivity() {
        View view = findViewById(android.R.id.content);
        // Posting on the content view runs this on the main thread after 1000 ms. Calling finish
        // after the start keeps this screen out of the back stack.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.startActivity(StartActivity.this, "");
                finish();
            }
        }, 1000);
    }

    private void initPlugin() {
        // The thread only builds the three Observables and subscribes them; their work then runs
        // on the io scheduler, so it finishes quickly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }

    private void initData() {
        // The three copies are separate subscriptions on the io scheduler, so no order between
        // them is guaranteed.
        initVideo();
        initTTF();
        initWaterMark();
    }

    public void initVideo() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String path = Environment.getExternalStorageDirectory().getPath() + "/lvying";
                // Only the video copy first removes the lvying folder under external storage.
                FileUtils.deleteDir(path);
                InputStream inputStream = getAssets().open("ending_logo.mp4");
                String outPutFileName = LvyingApp.lvyingApp.getExternalFilesDir("record") + "ending_log.mp4";
                boolean isSuccess = FileUtils.writeFileFromIS(outPutFileName, inputStream, false);
                Log.e("保存RECORD-->", isSuccess + "");
                // The emitted result is ignored by the consumer below; it is only logged before
                // emitting.
                emitter.onNext(isSuccess);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                    }
                });
    }

    /**
     * Copies the font asset into the record directory in the same way as the video.
     */
    public void initTTF() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                InputStream inputStream = getAssets().open("DroidSansFallback.ttf");
                String outPutFileName = LvyingApp.lvyingApp.getExternalFilesDir("record") + "DroidSansFallback.ttf";
                boolean isSuccess = FileUtils.writeFileFromIS(outPutFileName, inputStream, false);
                Log.e("保存TTF-->", isSuccess + "");
                emitter.onNext(isSuccess);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                    }
                });
    }

    /**
     * Copies the watermark image into the record directory in the same way.
     */
    public void initWaterMark() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                InputStream inputStream = getAssets().open("trivpi_water.png");
                String outPutFileName = LvyingApp.lvyingApp.getExternalFilesDir("record") + "trivpi_water.png";
                boolean isSuccess = FileUtils.writeFileFromIS(outPutFileName, inputStream, false);
                Log.e("保存WaterMark-->", isSuccess + "");
                emitter.onNext(isSuccess);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                    }
                });
    }

}

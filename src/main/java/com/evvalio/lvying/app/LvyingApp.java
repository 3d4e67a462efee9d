/*
 * Sets up process-wide state once, when the process starts: the static application reference, the
 * Fresco image pipeline, a permissive VM policy and a global RxJava error handler. Model, utility
 * and network code depend on the static reference being set.
 */
package com.evvalio.lvying.app;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * 应用入口：保存全局 Context，初始化 Fresco
 */
public class LvyingApp extends Application {

    /** 全局 Application，模型层与工具类用它作 Context */
    public static LvyingApp lvyingApp;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so the rest of onCreate and all later model and network
        // code can read lvyingApp; it is null only before this line runs.
        lvyingApp = this;
        // Java 内存块与 Java 转码器：不依赖 native 库，真机与 JVM（Robolectric）上都能用
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setDownsampleEnabled(true)
                .build());
        // 拍照用 Uri.fromFile 传给相机（PhotoChoice），targetSdk>=24 时需放开 file:// 检查
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // 没有 onError 的 subscribe、dispose 之后才到的错误：只记日志，不让应用崩溃；
        // 回调里抛出的其他异常仍按未捕获异常处理
        RxJavaPlugins.setErrorHandler(e -> {
            Log.e("LvyingApp", "rx error", e);
            // Only the two wrapped types stop here. Any other error, such as one thrown inside an
            // operator, is passed to the current thread's uncaught handler, so it surfaces as an
            // uncaught exception instead of being swallowed by the log above.
            if (!(e instanceof OnErrorNotImplementedException || e instanceof UndeliverableException)) {
                Thread t = Thread.currentThread();
                t.getUncaughtExceptionHandler().uncaughtException(t, e);
            }
        });
    }
}

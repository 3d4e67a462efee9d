/*
 * Keeps one process-wide Guava bus whose executor decides, per subscriber call, whether to run it
 * inline or hand it to the main-thread Handler. Callers use the static post and the instance's
 * register and unregister, and all of them reach the same eventBus field.
 */
package com.evvalio.lvying.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.Executor;

/**
 * 全局事件总线（Guava EventBus）。订阅方法（onEventMainThread 等）都会操作界面，
 * 所以事件总在主线程分发：主线程上 post 时立即同步分发，其他线程 post 时转到主线程。
 */
public class EventBusCenter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the call inline when already on the main looper, so a post from the UI thread reaches
     * subscribers before post returns. From any other thread the call is queued on MAIN and runs
     * later, in posting order.
     */
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MAIN.post(command);
            }
        }
    };

    private static final EventBusCenter INSTANCE = new EventBusCenter();

    /**
     * A subscriber that throws does not stop the other subscribers of the same event; this handler
     * only logs the method, the event and the exception.
     */
    private final EventBus eventBus = new AsyncEventBus(MAIN_EXECUTOR,
            (exception, context) -> Log.e("EventBusCenter", "subscriber "
                    + context.getSubscriberMethod() + " failed on " + context.getEvent(), exception));

    private EventBusCenter() {
    }

    public static EventBusCenter getInstance() {
        return INSTANCE;
    }

    /** 发送事件；没有订阅者时被丢弃（DeadEvent） */
    public static void post(Object event) {
        // A null event is dropped here, because Guava would throw on it.
        if (event != null) INSTANCE.eventBus.post(event);
    }

    /** 注册对象里所有 @Subscribe 方法；重复注册无副作用 */
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    /** 注销；对象未注册（或已注销）时忽略 */
    public void unregister(Object subscriber) {
        // Guava throws IllegalArgumentException for an object it holds no subscribers of. Catching
        // it lets callers unregister without tracking whether register ever ran.
        try {
            eventBus.unregister(subscriber);
        } catch (IllegalArgumentException e) {
            Log.w("EventBusCenter", "not registered: " + subscriber);
        }
    }
}

/*
 * Reads QR codes for QrFragment from a camera frame or from an image file. Both decode on the io
 * scheduler and report on the main thread. A frame that decodes calls onQRCodeRead, and any other
 * frame calls onFrameMissed. A file that decodes calls onQRCodeRead with the text, and a file that
 * fails calls it with null. Only the file scan's subscription is handed to addDisposable.
 */
package com.evvalio.lvying.presenter;

import android.text.TextUtils;

import com.evvalio.lvying.utils.SystemUtils;
import com.evvalio.lvying.view.fragment.QrFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class QrPresenter extends BasePresenter {

    QrFragment qrFragment;

    public QrPresenter(QrFragment fragment) {
        super(fragment);
        this.qrFragment = fragment;
    }


    /**
     * Decodes one camera preview frame (NV21: its first width × height bytes are the luminance)
     * on the io scheduler. Only a found code reaches the fragment; otherwise it takes the next
     * frame.
     */
    public void doQR(final byte[] frame, final int width, final int height) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The crop rectangle starts at 0,0 and spans the full width and height, so the
                // whole frame is scanned. false means no horizontal flip.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
                // When no code is found, decode throws, which ends up in onError and becomes a
                // missed frame.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    // One short decode per frame, so none is kept for disposal; a late answer
                    // finds the fragment detached and is dropped there.
                    public void onSubscribe(Disposable d) {
                    }

                    public void onNext(String text) {
                        // Empty text is also treated as a miss.
                        if (TextUtils.isEmpty(text)) qrFragment.onFrameMissed();
                        else qrFragment.onQRCodeRead(text, null);
                    }

                    public void onError(Throwable e) {
                        qrFragment.onFrameMissed();
                    }

                    public void onComplete() {
                    }
                });
    }

    /**
     * Decodes a stored image at path, for a code picked from a file instead of the camera.
     */
    public void doQR(final String path) {
        Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                Result result = SystemUtils.scanningImage(path);
                // A null result from scanningImage is turned into an error, so the failure branch
                // below handles it.
                if (result != null) {

                    e.onNext(result.getText());
                } else {
                    e.onError(new Throwable("err"));
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<String>() {

                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(String str) {
                        // Empty text produces no callback at all.
                        if (!TextUtils.isEmpty(str)) {
                            qrFragment.onQRCodeRead(str, null);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null text tells the fragment that the image held no readable code.
                        qrFragment.onQRCodeRead(null, null);
                    }

                    @Override
                    public void onComplete() {


                    }

                });

    }
}

/*
 * Downloads a zip of numbered .mp4 sample clips (or a single audio file) into the app's external
 * "DOWNLOAD" folder, records each finished download in a database table, and turns the unpacked
 * clips into SampleVideo objects. didGetObserver drives the zip path: it looks the file name up in
 * the DAO, reuses a stored record or downloads and unzips, then getSample sorts the clips,
 * prepares each one through VideoUtils and reads simple.xml for per-clip maximum durations. A
 * shared map keyed by progress tag accumulates a percentage that byte callbacks, cache hits and
 * clip preparation all add to before handing the total to a ProgressListener. In that chain the
 * work runs on the io scheduler and results reach the observer on the main thread.
 */
package com.evvalio.lvying.model;

import VideoHandle.OnEditorListener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.evvalio.lvying.app.LvyingApp;
import com.evvalio.lvying.bean.SampleVideo;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.db.dao.DownloadDao;
import com.evvalio.lvying.db.dao.SampleVideoDao;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.apis.DownloadApi;
import com.evvalio.lvying.utils.FileUtils;
import com.evvalio.lvying.utils.LogUtils2;
import com.evvalio.lvying.utils.VideoUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.jcodec.common.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DownloadModel {

    Context context;
    DownloadDao dao;
    SampleVideoDao sampleVideoDao;
    TinyDb db;
    /**
     * Running progress per tag, changed only through progressAdd; downloadAudio is the one place
     * that clears a tag, so every other stage keeps adding to whatever value the tag already
     * holds.
     */
    HashMap<String, Integer> progress = new HashMap<>();

    public DownloadModel(Context context) {
        this.context = context;
        this.dao = new DownloadDao(context);
        sampleVideoDao = new SampleVideoDao(context);
        // The DAOs use the given context, while TinyDb is built from the application instance.
        db = new TinyDb(LvyingApp.lvyingApp);
        videoUitls = new VideoUtils();
    }

    /**
     * An empty url fails at once through the observer's onError.
     */
    public void downloadAndUnZip(String url, Observer<List<SampleVideo>> observer, ProgressListener listener, String progressTag) {
        if (TextUtils.isEmpty(url)) {
            Observable.<List<SampleVideo>>error(new IllegalArgumentException("empty zip url")).subscribe(observer);
            return;
        }
        LogUtils2.i("下载---AndUnZip");
        didGetObserver(url, observer, listener, progressTag);
    }

    /**
     * Running sum of prepared clip durations, passed to prepareSampleVideo as an offset;
     * OnEdit.onSuccess grows it and nothing in this class resets it, so it keeps growing across
     * calls on the same model.
     */
    long tempIdx = 0;
    Object lock = new Object();

    VideoUtils  videoUitls;

    /**
     * Lists the unpacked .mp4 clips, prepares each one and emits them all as one list, or fails if
     * the folder holds none.
     */
    public Single<List<SampleVideo>> getSample(final String url, final String unZipPath, final ProgressListener listener, final String progressTag) {
        List<File> files = FileUtils.getFilesOnDirFilter(unZipPath,".mp4");
        // The 30 points of the clip stage are split across the clips, and the 0.01 keeps an empty
        // folder from dividing by zero; e.g. 3 clips give 30 / 3.01 ≈ 9.97, which OnEdit truncates
        // to 9, so the stage adds 27.
        final float progressStep = 30 / (files.size() + 0.01f);

        Observable<File> flat = Observable.fromIterable(files);
        // Clip names must be integers before ".mp4", so "2.mp4" sorts before "10.mp4"; a
        // non-numeric name makes Integer.valueOf throw inside the comparator and fails the whole
        // Single.
        return flat.sorted(new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                LogUtils2.i("下载---download zip getSample sorted");
                String o1FileName = o1.getName().replace(".mp4", "");
                String o2FileName = o2.getName().replace(".mp4", "");
                return Integer.valueOf(o1FileName) - Integer.valueOf(o2FileName);
            }
        })
        .flatMap(new Function<File, ObservableSource<SampleVideo>>() {
            @Override
            public ObservableSource<SampleVideo> apply(final File file) throws Exception {
                return Observable.create(new ObservableOnSubscribe<SampleVideo>() {
                    @Override
                    public void subscribe(final ObservableEmitter<SampleVideo> observableEmitter) throws Exception {

                        LogUtils2.i("下载---download zip getSample handle-->" + file);

                        final SampleVideo video = new SampleVideo();
                        // Replacing the name with itself leaves the path as the clip's absolute
                        // path.
                        video.path = file.getAbsolutePath().replace(file.getName(), file.getName());
                        // Folder name is the zip name without ".zip", e.g. "12.zip" gives "12",
                        // the folder it unpacks into.
                        video.parentName = new File(url).getName().replace(".zip", "");
                        File file1 = new File(video.path);
                        // Thumbnail path is the clip's base name with .jpg inside
                        // DOWNLOAD/<parentName>, e.g. clip "3.mp4" from "12.zip" gives
                        // ".../DOWNLOAD/12/3.jpg".
                        String file2Pic = LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD/" + video.parentName) + File.separator + file1.getName().replace(".mp4", ".jpg");
                        video.album = new File(file2Pic).getAbsolutePath();

                        // The inner observable stays open until the OnEdit callback emits the clip
                        // or an error.
                        videoUitls.prepareSampleVideo(video, context, true, tempIdx , new OnEdit(observableEmitter, video, progressStep,url,listener,progressTag) );
                    }
                });
            }
                }).toList()
                .flatMap(new Function<List<SampleVideo>, SingleSource<? extends List<SampleVideo>>>() {
                    @Override
                    public SingleSource<? extends List<SampleVideo>> apply(final List<SampleVideo> sampleVideos) throws Exception {
                    LogUtils2.i(Boolean.valueOf("下载---download zip getSample toList and flatMap SampleVideos isNull = " + sampleVideos == null || sampleVideos.isEmpty()));
                    return Single.create(new SingleOnSubscribe<List<SampleVideo>>() {
                        @Override
                        public void subscribe(SingleEmitter<List<SampleVideo>> singleEmitter) throws Exception {
                            // simple.xml is looked for in the folder of the first clip, and
                            // didSample writes maxDuration into the clips in place before the list
                            // is emitted.
                            if (sampleVideos != null && sampleVideos.size() > 0) {
                                String simpleXmlPath = new File(sampleVideos.get(0).path).getParent().concat("/simple.xml");
                                didSample(simpleXmlPath, sampleVideos);
                                            singleEmitter.onSuccess(sampleVideos);
                            } else {
                                // A zip without clips fails instead of leaving callers waiting.
                                singleEmitter.onError(new FileNotFoundException("no .mp4 clip in " + unZipPath));
                            }
                        }
                    });
                }
        });
    }

    /**
     * Bridges one clip's VideoUtils callback to its inner emitter, carrying the clip and progress
     * settings it needs at callback time.
     */
    class OnEdit implements OnEditorListener {
        ObservableEmitter<SampleVideo> observableEmitter;
        SampleVideo video;
        float progressStep;
        String url;
        ProgressListener  listener;
        String progressTag;

        public OnEdit(ObservableEmitter<SampleVideo> observableEmitter, SampleVideo video, float progressStep,String url,ProgressListener  listener,String progressTag) {
            this.observableEmitter = observableEmitter;
            this.video = video;
            this.url = url;
            this.progressStep =progressStep;
            this.listener =listener;
            this.progressTag  = progressTag;
        }

        @Override
        public void onSuccess() {
            // Adding this clip's duration gives the clip prepared after it a larger offset.
            tempIdx += video.duration;

            LogUtils2.i("获取预览图：" + video.album);

            observableEmitter.onNext(video);
            observableEmitter.onComplete();
            // Progress is added only after the clip is emitted, using the truncated per-clip step.
            if (listener != null) {
                progressAdd(progressTag,(int)progressStep);
                listener.onProgress(progress.get(progressTag));
            }
        }

        @Override
        public void onFailure() {
            // One failed clip ends the toList Single, and so the observer, with this error.
            observableEmitter.onError(new IOException("cannot prepare " + video.path));
        }

        @Override
        public void onProgress(float progress) {

        }
    }

    /**
     * Parses simple.xml with a pull parser; each item element's duration attribute (in seconds)
     * becomes the maxDuration of the clip named by its text, e.g. an item with duration "2.5" and
     * text "3.mp4" sets 2500 on that clip. A missing file or malformed XML is only logged, leaving
     * later clips unchanged; only IO and parser exceptions are caught, so a non-numeric duration
     * throws out of this method.
     */
    public  void didSample(String path,List<SampleVideo> list){
        if (list == null) return;
        InputStream in;
        try {
            in = new FileInputStream(path);
            //获取xml文件的解析器
            XmlPullParser parser = Xml.newPullParser();
            //初始化xml文件
            parser.setInput(in,"UTF-8");
            //获取事件类型
            int eventType = parser.getEventType();
            //判断事件类型是否为结束事件
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("item".equals(parser.getName())) {
                            float duration = Float.valueOf(parser.getAttributeValue(null, "duration"));
                            // nextText reads the element text and moves the parser to the item's
                            // end tag, so the following next() steps past the item.
                            String fileName = parser.nextText();
                            prepareSample(list,fileName,duration);
                        }
                        break;
                    case XmlPullParser.END_TAG://结束标签

                        break;
                }
                eventType = parser.next();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a duration to the first clip whose file name matches exactly, converting seconds to
     * milliseconds; names with no matching clip are ignored.
     */
    private void prepareSample(List<SampleVideo> list, String fileName,float duration){
        if (TextUtils.isEmpty(fileName))return;
        for (SampleVideo v: list){
            if (fileName.equals(new File(v.path).getName())){
                v.maxDuration = duration*1000;
                break;
            }
        }
    }

    /**
     * Adds i to the tag's total, starting at i when the tag is absent; e.g. absent then +5 gives
     * 5, then +30 gives 35, and a negative i lowers it.
     */
    private void progressAdd(String progressTag,int i){
        progress.put(progressTag,progress.get(progressTag)  != null ?  i + this.progress.get(progressTag) : i);
    }


    /**
     * Registers byte progress for the url before the request, writes the body to
     * DOWNLOAD/<zipName> and unzips it into a sibling folder, e.g. ".../DOWNLOAD/12.zip" into
     * ".../DOWNLOAD/12/". The record is stored even when unzipping fails, with isUnZipSucceed
     * false, and the observable emits one value without completing.
     */
    private Observable<DownloadResponse> downloadAndUnZip(final String url, final ProgressListener listener,String progressTag) {

        LvyingNetClient.getInstance().addListener(url, new ZipProgress(url,listener,progressTag));

        return api.downloadFileWithDynamicUrlSync(url)
                .flatMap(new Function<ResponseBody, ObservableSource<DownloadResponse>>() {
                    @Override
                    public ObservableSource<DownloadResponse> apply(final ResponseBody responseBody) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<DownloadResponse> observableEmitter) throws Exception {
                                LogUtils2.i(Boolean.valueOf("下载---download zip accept observableEmitter isnull" + observableEmitter == null));
                                if (responseBody != null) {
                                    String zipName = new File(url).getName();
                                    boolean isSucceed = writeResponseBodyToDisk(zipName, responseBody);
                                    LogUtils2.i("下载---download zip writeResponseBodyToDisk " + isSucceed);
                                    if (isSucceed) {
                                        File file = new File(LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD"), zipName);
                                        String path = file.getAbsolutePath();
                                        // replace changes every ".zip" in the full path, not only
                                        // the extension.
                                        String unZipPath = path.replace(".zip", "/");
                                        boolean isUnZipSucceed = FileUtils.upZipFileDir(file, unZipPath);
                                        DownloadResponse response = new DownloadResponse(zipName, path, isSucceed, unZipPath, isUnZipSucceed);
                                        // Storing the record makes later calls with the same file
                                        // name take the cached branch of didGetObserver.
                                        dao.add(response);
                                        observableEmitter.onNext(response);
                                    } else {
                                        observableEmitter.onError(new IOException("cannot write " + zipName));
                                    }
                                }
                                // Reached after success, write failure or a null body; a null body
                                // emits nothing at all.
                                LvyingNetClient.getInstance().removeListener(url);
                            }
                        });
                    }
                });
    }

    /**
     * Maps downloaded bytes onto 0..30 and adds only the change since the last callback, so its
     * total contribution equals the current mapped value; e.g. with total 1000, 500 bytes gives p
     * = 15 and adds 15, and 1000 bytes gives 30 and adds 15 more.
     */
    class ZipProgress implements com.evvalio.lvying.net.ProgressListener {
        String url;
        ProgressListener  listener;
        String progressTag;
        /**
         * Last mapped value, starting at 0 so the first callback adds its full value.
         */
        int lastP;

        public ZipProgress(String url, ProgressListener listener,String progressTag) {
            this.url = url;
            this.listener = listener;
            this.progressTag  = progressTag;
        }

        @Override
        public void onProgress(long progress, long total, boolean done) {
            int p = (int) (progress *  30f/total);
            LogUtils2.v("progress == " + progress + " total == " + total);
            LogUtils2.i("--------->" + p);
            progressAdd(progressTag,p-lastP);
            lastP = p;
            if (listener != null)
                listener.onProgress(DownloadModel.this.progress.get(progressTag));
        }
    }

    /**
     * Same 0..30 mapping and delta scheme as ZipProgress, registered for the audio download.
     */
    class AudioProgress implements com.evvalio.lvying.net.ProgressListener {
        String url;
        ProgressListener  listener;
        String progressTag;
        int lastP;

        public AudioProgress(String url, ProgressListener listener,String progressTag) {
            this.url = url;
            this.listener = listener;
            this.progressTag  = progressTag;
        }

        @Override
        public void onProgress(long progress, long total, boolean done) {
            int p = (int) (progress *  30f/total);
            LogUtils2.v("progress == " + progress + " total == " + total);
            LogUtils2.i("--------->" + p);
            progressAdd(progressTag,p-lastP);
            lastP = p;
            if (listener != null)
                listener.onProgress(DownloadModel.this.progress.get(progressTag));
        }
    }

    /**
     * Starts the tag over at 5, then emits the stored record for this file name or downloads the
     * file; the cached branch emits once without completing.
     */
    public Observable<DownloadResponse> downloadAudio(final String url, final ProgressListener listener,String progressTag) {
        File file = new File(url);
        final DownloadResponse downloadResponse = dao.findByName(file.getName());
        // The audio is the first stage of a full load, so a new load starts its tag from 0.
        progress.remove(progressTag);
        if (listener != null) {
            progressAdd(progressTag,5);
            listener.onProgress(progress.get(progressTag));
        }

        LogUtils2.i(Boolean.valueOf("下载---download zip accept isnull" + downloadResponse == null));
        if (downloadResponse != null) {
            return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
                @Override
                public void subscribe(ObservableEmitter<DownloadResponse> observableEmitter) throws Exception {
                    observableEmitter.onNext(downloadResponse);
                }
            });
        }else {
            LvyingNetClient.getInstance().addListener(url, new AudioProgress(url,listener,progressTag));
            return download(url);
        }
    }

    /**
     * Writes the body to DOWNLOAD/<name> without unzipping and stores a record with an empty
     * unZipPath and isUnZipSucceed false; records are looked up by file name only, so audio and
     * zip records share one table.
     */
    public Observable<DownloadResponse> download(final String url) {
        return api.downloadFileWithDynamicUrlSync(url)
                .flatMap(new Function<ResponseBody, ObservableSource<DownloadResponse>>() {
                    @Override
                    public ObservableSource<DownloadResponse> apply(final ResponseBody responseBody) throws Exception {
                        LogUtils2.i("下载---download audio apply");
                        return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
                            @Override
                            public void subscribe(ObservableEmitter<DownloadResponse> observableEmitter) throws Exception {
                                if (responseBody != null) {
                                    String zipName = new File(url).getName();
                                    boolean isSucceed = writeResponseBodyToDisk(zipName, responseBody);
                                    LogUtils2.i("下载---download audio apply  " + isSucceed);
                                    if (isSucceed) {
                                        File file = new File(LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD"), zipName);
                                        String path = file.getAbsolutePath();
                                        DownloadResponse response = new DownloadResponse(zipName, path, isSucceed, "",false);
                                        dao.add(response);
                                        observableEmitter.onNext(response);
                                    } else {
                                        observableEmitter.onError(new IOException("cannot write " + zipName));
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Adds 5 before and 5 after the DAO lookup, then 30 for a cache hit or up to 30 from
     * ZipProgress for a download, so the download stage ends near 40 above the tag's previous
     * value. The tag is not reset here; e.g. after a downloaded audio stage at 35, it reaches 75
     * before the clips add their steps.
     */
    public void didGetObserver(final String url, final Observer<List<SampleVideo>> observer, final ProgressListener listener, final String progressTag) {
        Observable.just(url)
                  .flatMap(new Function<String, ObservableSource<DownloadResponse>>() {
                      @Override
                      public ObservableSource<DownloadResponse> apply(final String url) throws Exception {
                          if (listener != null) {
                              progressAdd(progressTag,5);
                              listener.onProgress(progress.get(progressTag));
                          }
                          String name = new File(url).getName();
                          final DownloadResponse response = dao.findByName(name);
                          if (listener != null) {
                              progressAdd(progressTag,5);
                              listener.onProgress(progress.get(progressTag));
                          }
                          LogUtils2.i(Boolean.valueOf("下载---download zip accept isnull" + response == null));
                          if (response != null) {
                              return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
                                  @Override
                                  public void subscribe(ObservableEmitter<DownloadResponse> observableEmitter) throws Exception {
                                      // The stored record is emitted before its 30 points are
                                      // added.
                                      observableEmitter.onNext(response);
                                      if (listener != null) {
                                          progressAdd(progressTag,30);
                                          listener.onProgress(progress.get(progressTag));
                                      }
                                  }
                              });
                          }
                          return downloadAndUnZip(url, listener, progressTag);
                      }
                  })
                .flatMapSingle(new Function<DownloadResponse, SingleSource<List<SampleVideo>>>() {
                    @Override
                    public SingleSource<List<SampleVideo>> apply(DownloadResponse response) throws Exception {
                        return getSample(url, response.unZipPath, listener,progressTag);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Copies the body into DOWNLOAD/<zipName>, replacing any file of that name. A copy error
     * returns false from the inner catch, and an exception thrown while closing a stream overrides
     * the earlier true so the outer catch returns false.
     */
    public boolean writeResponseBodyToDisk(String zipName, ResponseBody body) {
        try {

            File futureStudioIconFile = new File(LvyingApp.lvyingApp.getExternalFilesDir("DOWNLOAD"), zipName);

            Log.e("下载写入SD卡", futureStudioIconFile.getAbsolutePath());

            InputStream inputStream = null;
            BufferedOutputStream outputStream = null;

            try {
                inputStream = body.byteStream();
                outputStream = new BufferedOutputStream(new FileOutputStream(futureStudioIconFile));

                IOUtils.copy(inputStream, outputStream);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                Log.e("下载写入内存卡A", "异常-->" + e);
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.e("下载写入内存卡B", "异常-->" + e);
            return false;
        }
    }


    /**
     * One table row per finished download, also passed between components as a Parcelable.
     */
    @DatabaseTable(tableName = "table_download")
    public static class DownloadResponse implements Parcelable{
        @DatabaseField(generatedId = true)
        public int id;
        @DatabaseField
        public String fileName;
        @DatabaseField
        public String path;
        @DatabaseField
        public boolean isSucceed;
        @DatabaseField
        public String unZipPath;
        @DatabaseField
        public boolean isUnZipSucceed;

        public DownloadResponse(String fileName, String path, boolean isSucceed, String unZipPath, boolean isUnZipSucceed) {
            this.fileName = fileName;
            this.path = path;
            this.isSucceed = isSucceed;
            this.unZipPath = unZipPath;
            this.isUnZipSucceed = isUnZipSucceed;
        }

        /**
         * ORMLite needs a no-argument constructor to build rows read from the table.
         */
        public DownloadResponse() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.fileName);
            dest.writeString(this.path);
            // Booleans travel as one byte each and are read back as true for any non-zero byte.
            dest.writeByte(this.isSucceed ? (byte) 1 : (byte) 0);
            dest.writeString(this.unZipPath);
            dest.writeByte(this.isUnZipSucceed ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so a change to either side
         * must be mirrored in the other.
         */
        protected DownloadResponse(Parcel in) {
            this.id = in.readInt();
            this.fileName = in.readString();
            this.path = in.readString();
            this.isSucceed = in.readByte() != 0;
            this.unZipPath = in.readString();
            this.isUnZipSucceed = in.readByte() != 0;
        }

        public static final Parcelable.Creator<DownloadResponse> CREATOR = new Parcelable.Creator<DownloadResponse>() {
            @Override
            public DownloadResponse createFromParcel(Parcel source) {
                return new DownloadResponse(source);
            }

            @Override
            public DownloadResponse[] newArray(int size) {
                return new DownloadResponse[size];
            }
        };
    }

    /**
     * Receives the tag's cumulative total, not the amount just added.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }

    /**
     * Field initializers run before the constructor body, so the API exists from construction on,
     * built from the same network client singleton that holds the per-url progress listeners.
     */
    DownloadApi api = LvyingNetClient.getInstance().obtainProgressClient().create(DownloadApi.class);
}

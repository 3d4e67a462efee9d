package com.evvalio.lvying.net;

/**
 * Reports bytes, not a percentage: 512 read of 2048 is 25%.
 */
public interface ProgressListener {

    /**
     * 下载进度
     * @param read 已下载 byte
     * @param count 总 byte
     * @param done 是否完成
     */
     void onProgress(long read, long count, boolean done);
}

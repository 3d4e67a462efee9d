// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy (Matisse picker by Zhihu, not served
// here): where a photo taken from the picker would be stored. The stand-in picker does not offer the
// camera, so this only carries the values.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}

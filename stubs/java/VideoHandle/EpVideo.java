// Stand-in for VideoHandle.EpVideo (EpMedia video editor, not served here): one input video and the
// edits asked for it. EpEditor applies the time clip and, where it remuxes with the platform, the
// rotation (as the output's orientation); the crop and the texts are recorded but not drawn into the
// picture.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    private final String videoPath;
    private boolean clip;
    private float clipStart;
    private float clipDuration;
    private boolean crop;
    private float cropWidth, cropHeight, cropX, cropY;
    private int rotation;
    private boolean mirror;
    private final List<EpText> texts = new ArrayList<>();

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /** Keeps durationSec seconds starting at startSec. */
    public EpVideo clip(float startSec, float durationSec) {
        clip = true;
        clipStart = Math.max(0, startSec);
        clipDuration = durationSec;
        return this;
    }

    public EpVideo crop(float width, float height, float x, float y) {
        crop = true;
        cropWidth = width;
        cropHeight = height;
        cropX = x;
        cropY = y;
        return this;
    }

    /** Rotates by degrees (clockwise), optionally mirrored. */
    public EpVideo rotation(int degrees, boolean isFlip) {
        rotation = ((degrees % 360) + 360) % 360;
        mirror = isFlip;
        return this;
    }

    /** Adds a text drawn over the video. */
    public EpVideo addText(EpText text) {
        if (text != null) texts.add(text);
        return this;
    }

    public boolean isClip() {
        return clip;
    }

    public float getClipStart() {
        return clipStart;
    }

    public float getClipDuration() {
        return clipDuration;
    }

    public int getRotation() {
        return rotation;
    }
}

// Stand-in for VideoHandle.EpText (EpMedia video editor, not served here): a text to draw on a video
// between two times, and the colour names the app stores with its subtitles. The stand-in EpEditor does
// not re-encode, so it keeps the texts without drawing them.
package VideoHandle;

public class EpText {

    public enum Color {
        Red("Red"), Orange("Orange"), Yellow("Yellow"), Green("Green"), Blue("Blue"), Violet("Violet"),
        Black("Black"), White("White"), Gray("Gray");

        private final String color;

        Color(String color) {
            this.color = color;
        }

        /** The colour's name as the editor's text filter takes it, e.g. "White". */
        public String getColor() {
            return color;
        }
    }

    /** When a text shows: from start to end, in seconds. */
    public static class Time {
        private final float start;
        private final float end;

        public Time(float start, float end) {
            this.start = start;
            this.end = end;
        }
    }

    private final int x;
    private final int y;
    private final float size;
    private final Color color;
    private final String ttf;
    private final String text;
    private final Time time;

    /** Text at (x, y) pixels of the output, size in pixels, font file ttf (null: default), shown during time (null: always). */
    public EpText(int x, int y, float size, Color color, String ttf, String text, Time time) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.ttf = ttf;
        this.text = text;
        this.time = time;
    }
}

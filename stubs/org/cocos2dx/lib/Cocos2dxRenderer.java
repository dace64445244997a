// Stand-in for the project's Cocos2d-x build (org.cocos2dx.lib, not served by any registry): the
// native scene engine is replaced by plain Java that keeps the scene's clock. The scene takes the
// production's JS string, each nativeRender counts one frame of it, and the scene reports its
// sources loaded from the first frame on and finished once the production's duration has played.
// No pixels are drawn: these machines have no GL for the engine.
package org.cocos2dx.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cocos2dxRenderer {

    /**
     * The engine's frame rate: one second of the scene is this many rendered frames.
     */
    private static final int FRAMES_PER_SECOND = 60;
    /**
     * The production's segment durations in seconds, under the key and in the unit of ExportData.time.
     */
    private static final Pattern TIME = Pattern.compile("\"time\"\\s*:\\s*\\[([^\\]]*)\\]");
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private static String jsString;
    private static long sceneFrames;
    private static long renderedFrames;

    public static synchronized void nativeSetJsString(String js) {
        jsString = js;
    }

    /**
     * Starts the scene of the last JS string: it lasts the sum of its "time" entries.
     */
    public static synchronized void nativeInit(int w, int h, String path) {
        double seconds = 0;
        Matcher time = TIME.matcher(jsString == null ? "" : jsString);
        if (time.find()) {
            Matcher number = NUMBER.matcher(time.group(1));
            while (number.find()) {
                seconds += Double.parseDouble(number.group());
            }
        }
        sceneFrames = Math.round(seconds * FRAMES_PER_SECOND);
        renderedFrames = 0;
    }

    public static void nativeOnSurfaceChanged(int w, int h) {
        // Nothing is drawn, so the surface size changes nothing here.
    }

    public static synchronized void nativeRender() {
        renderedFrames++;
    }

    /**
     * True while the scene plays: from the first frame (which loads its sources) through its last
     * one, at least one frame; false before and after.
     */
    public static synchronized boolean nativeIsloadSceneSrcFinish() {
        return renderedFrames >= 1 && renderedFrames <= Math.max(1, sceneFrames);
    }
}

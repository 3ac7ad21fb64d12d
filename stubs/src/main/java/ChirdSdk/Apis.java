// Stand-in for the ChirdSdk IP-camera SDK's Apis holder: only the playback date type its callers name
// (the stand-in camera has no playback, so nothing fills it).
package ChirdSdk;

public class Apis {
    public static class st_DateInfo {
    }
}

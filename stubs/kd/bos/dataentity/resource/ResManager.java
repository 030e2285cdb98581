/* Stand-in for the platform's ResManager: gives the default text, unformatted (one locale only). */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String defaultText, String key, String projectId, Object... args) {
        return defaultText;
    }
}

// Stand-in for the Youku player SDK's static settings.
package com.youku.player.goplay;

public class Profile {
    public static String langCode;
    public static boolean debugMode;
}

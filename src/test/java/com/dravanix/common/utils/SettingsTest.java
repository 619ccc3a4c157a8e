/*
 * Checks small helpers in common.utils: that PrefsUtils' differently named key constants alias the
 * same preferences, that encodeName and decodeName round-trip, that CacheStore reads the shipped
 * asset until a private file of the same name exists, and that ConfigParser maps a version file's
 * elements to strings.
 */
package com.dravanix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dravanix.app.update.ConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachSettingIsReadUnderTheKeyItIsWrittenUnder() {
        // Values are written with three different writers (put, save, putInt) and read back with
        // getInt, so the writers must share one store.
        PrefsUtils.put(app, PrefsUtils.KEY_MODULE_VERSION, 3);
        PrefsUtils.save(app, PrefsUtils.resVersionKey, 4);
        PrefsUtils.putInt(app, PrefsUtils.KEY_SPEAK, 1);
        PrefsUtils.putInt(app, PrefsUtils.KEY_AUTO_FLIP, 1);
        PrefsUtils.putInt(app, PrefsUtils.KEY_CURRENT_INDEX, 2);
        PrefsUtils.putInt(app, PrefsUtils.SELECTED_CLASS_INDEX, 5);
        // Each read uses a different constant from the one written, e.g. 3 written under
        // KEY_MODULE_VERSION comes back under KEY_CFG_VERSION; KEY_CURRENT_INDEX must equal both
        // KEY_PLAY_MODE and sceneKey, since both read 2.
        assertEquals(3, PrefsUtils.getInt(app, PrefsUtils.KEY_CFG_VERSION));
        assertEquals(4, PrefsUtils.getInt(app, PrefsUtils.KEY_RES_VERSION));
        assertEquals(1, PrefsUtils.getInt(app, PrefsUtils.KEY_HAS_SOUND));
        assertEquals(1, PrefsUtils.getInt(app, PrefsUtils.KEY_IS_AUTO));
        assertEquals(2, PrefsUtils.getInt(app, PrefsUtils.KEY_PLAY_MODE));
        assertEquals(2, PrefsUtils.getInt(app, PrefsUtils.sceneKey));
        assertEquals(5, PrefsUtils.getInt(app, PrefsUtils.DOWNLOAD_SELECTED_INDEX));
        // Unset strings read as " ", which the screens test for.
        assertEquals(" ", PrefsUtils.getString(app, "CFG_Start_Date"));
    }

    @Test
    public void storedNamesDecodeBackAndOtherNamesDoNot() {
        // The name holds a folder slash, spaces, an ampersand and non-ASCII characters, all of
        // which must survive the round trip.
        String name = "class1/Tom & Jerry 故事.zpf";
        String stored = AppConstants.encodeName(name);
        // With no slash in it, the encoded name can serve as a single file name in the download
        // folder.
        assertEquals(-1, stored.indexOf('/'));
        assertEquals(name, AppConstants.decodeName(stored));
        // A name that encodeName did not produce decodes to null, which lets callers tell stored
        // books from other files.
        assertNull(AppConstants.decodeName("ResData5.zpf"));
    }

    @Test
    public void settingsComeFromTheAssetUntilAPrivateCopyExists() throws Exception {
        // No private file exists yet, so the bytes come from the shipped asset, which points at
        // the local server.
        String shipped = new String(CacheStore.getInstance().readBytes(app, AppConstants.CACHE_FILE_NAME), StandardCharsets.UTF_8);
        assertTrue(shipped.contains("<serverurl>http://127.0.0.1:8808/</serverurl>"));
        try (FileOutputStream out = app.openFileOutput(AppConstants.CACHE_FILE_NAME, 0)) {
            out.write("<config/>".getBytes(StandardCharsets.UTF_8));
        }
        // Once a private file of the same name is written, it takes precedence over the asset.
        assertEquals("<config/>", new String(CacheStore.getInstance().readBytes(app, AppConstants.CACHE_FILE_NAME), StandardCharsets.UTF_8));
        // A name found in neither place gives null rather than throwing.
        assertNull(CacheStore.getInstance().readBytes(app, "absent.zmi"));
    }

    @Test
    public void versionFileParsesIntoItsSettings() throws Exception {
        // Each child of the root element becomes a map entry keyed by its tag, and a "|" in a
        // value is kept as it stands.
        String xml = "<version><cfgversion>2</cfgversion><resversion>7</resversion><description>a|b</description></version>";
        HashMap<String, String> map = new ConfigParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("2", map.get("cfgversion"));
        assertEquals("7", map.get("resversion"));
        assertEquals("a|b", map.get("description"));
    }
}

/*
 * Checks that the WVX_CONFIG configuration gives no values until it is loaded, and that loading
 * merges built-in defaults with config/wvx.properties under WVX_ROOT.
 */
package com.ibm.voice.server.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigWvxTest {

    @Test
    public void loadsDefaultsWithOverrideFromWvxRoot() throws Exception {
        File root = Files.createTempDirectory("wvx").toFile();
        new File(root, "config").mkdir();
        FileWriter w = new FileWriter(new File(root, "config/wvx.properties"));
        w.write("com.ibm.voice.server.vxp.cancel-timeout=5s\n");
        w.close();
        System.setProperty("wvs.runtime.mode", "j2se");
        // These system properties must be set before the configuration is loaded, since the file
        // is found through WVX_ROOT.
        System.setProperty("WVX_ROOT", root.getPath());

        ConfigAdminService admin = ConfigFactory.getConfigAdmin("WVX_CONFIG");
        ConfigComponentService cfg = ConfigFactory.getConfigComponent("WVX_CONFIG");
        try {
            // A read before admin.load must throw ConfigError.
            cfg.get(ConfigConstants.VXP_CANCEL_TIMEOUT);
            fail("read before load");
        } catch (ConfigError expected) {
        }
        admin.load();
        // The file's 5s overrides the default, while the other keys checked come from defaults.
        assertEquals("5s", cfg.get(ConfigConstants.VXP_CANCEL_TIMEOUT));
        assertEquals("127.0.0.1", cfg.get("com.ibm.voice.server.cc.sip.address"));
        // The debug source directory is WVX_ROOT with forward slashes plus /vxmlsrc; the replace
        // lets the check pass with Windows paths too.
        assertEquals(root.getPath().replace('\\', '/') + "/vxmlsrc", cfg.get(ConfigConstants.VXP_DBG_SOURCE_DIR));
        assertEquals("rtsp://127.0.0.1:554/media/synthesizer", cfg.get(ConfigConstants.MRCPSRVR_URI_TTS));
    }
}

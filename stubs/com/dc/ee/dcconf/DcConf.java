// Stand-in for com.dc.ee.dcconf.DcConf, the decoder of the hidden form of config.json. It decodes
// nothing on this host: config.json ships in its plain form, so getConf only reports that and
// leaves the out-slot empty (ConfigManager then fails with the returned texts).
package com.dc.ee.dcconf;

public class DcConf {

    public DcConf(byte[] payload) {
    }

    /**
     * Leaves out[0] as it is (null) and returns the error text.
     */
    public String getConf(byte[][] out, byte[] keyPart1, byte[] keyPart2) {
        return "DcConf stand-in: the hidden config form is not supported, ship config.json in plain form";
    }
}

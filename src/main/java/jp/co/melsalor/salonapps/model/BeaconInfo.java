package jp.co.melsalor.salonapps.model;

/**
 * Beacon identity (uuid, major, minor) of a stamp device, or of the beacon last ranged.
 */
public class BeaconInfo {

    private String uuid;
    private String major;
    private String minor;

    /**
     * Fields stay null until set. major and minor are held as strings, not numbers.
     */
    public BeaconInfo() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }
}

package z.houbin.em.energy.bean;

/**
 * A released version as the version check finds it: its number, and the md5 and size of its package.
 */
public class Version {
    private String version;
    private String md5;
    private long size;

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }
}

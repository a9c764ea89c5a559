package z.houbin.em.energy.data;

import java.io.File;

import z.houbin.em.energy.data.table.AliUser;
import z.houbin.em.energy.util.FileUtil;

/**
 * Test input: a fresh database at the real path, a .data file, and friends as the sync saves them.
 */
public class TestData {

    public static void reset(String config) {
        Lite.liteOrm = null;
        new File("/sdcard/em/energy/data.db").delete();
        FileUtil.writeFile(new File(FileUtil.getEnergyDir(), ".data"), config);
    }

    /** Pairs of user id and name. */
    public static void users(String... idAndName) {
        for (int i = 0; i < idAndName.length; i += 2) {
            AliUser user = new AliUser();
            user.setUserId(idAndName[i]);
            user.setNickName(idAndName[i + 1]);
            user.setDisplayName(idAndName[i + 1]);
            user.setFriendStatus(1);
            Lite.getLiteOrm(null).save(user);
        }
    }

    public static String config() {
        return FileUtil.readFile(new File(FileUtil.getEnergyDir(), ".data"));
    }
}

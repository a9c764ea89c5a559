package z.houbin.em.energy.data.table;

import android.support.annotation.Keep;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A user on the water list. userName may be null; time is when the user was last watered (ms), 0
 * when never.
 */
@Table("water_user")
@Keep
public class WaterUser {

    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("userId")
    private String userId;
    @Column("userName")
    private String userName;
    @Column("time")
    private long time;

    public WaterUser() {
    }

    public WaterUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

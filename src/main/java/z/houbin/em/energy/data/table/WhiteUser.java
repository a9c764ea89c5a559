package z.houbin.em.energy.data.table;

import android.support.annotation.Keep;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A user on a white list: type 0 is the energy white list, type 1 the chick white list. One user may
 * be on both, as two rows.
 */
@Table("white_user")
@Keep
public class WhiteUser {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("id")
    private long id;
    @Column("userId")
    private String userId;
    @Column("type")
    private int type;

    public WhiteUser() {
    }

    public WhiteUser(String userId, int type) {
        this.userId = userId;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public int getType() {
        return type;
    }
}

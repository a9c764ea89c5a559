package z.houbin.em.energy.bean;

/**
 * The friend a pending collect task is for.
 */
public class FriendInfo {
    private String userId;
    private String userName;

    public FriendInfo(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }
}

package z.houbin.em.energy.bean;

/**
 * A user's bubble answer, as the forest returns it.
 */
public class UserBubble {
    private String userId;
    private String json;

    public UserBubble(String userId, String json) {
        this.userId = userId;
        this.json = json;
    }

    public String getUserId() {
        return userId;
    }

    public String getJSON() {
        return json;
    }
}

/*
 * Describes one user record in the ali_user table, keyed by a userId that the caller assigns.
 * Beside the annotated columns it carries flags that callers set, which have no @Column name.
 * getSort turns those flags into a small rank according to compareMode. compareTo orders higher
 * ranks first, so sorting a list puts the highest-ranked users at the front.
 */
package z.houbin.em.energy.data.table;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("ali_user")
@Keep
public class AliUser implements Comparable<AliUser> {

    /**
     * AssignType.BY_MYSELF means LiteOrm does not generate this key, so userId must be set before
     * the record is saved.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("userId")
    private String userId;
    @Column("account")
    private String account;
    @Column("accountType")
    private int accountType;
    @Column("active")
    private boolean active;
    @Column("area")
    private String area;
    @Column("blacked")
    private boolean blacked;
    @Column("displayName")
    private String displayName;
    @Column("extSocialInfo")
    private String extSocialInfo;
    @Column("friendStatus")
    private int friendStatus;
    @Column("gender")
    private String gender;
    @Column("headImageUrl")
    private String headImageUrl;
    @Column("hideRealName")
    private boolean hideRealName;
    @Column("isDelete")
    private boolean isDelete;
    @Column("isTop")
    private boolean isTop;
    @Column("name")
    private String name;
    @Column("nickName")
    private String nickName;
    @Column("province")
    private String province;
    @Column("realNameStatus")
    private String realNameStatus;
    @Column("realNameVisable")
    private boolean realNameVisable;
    @Column("remarkName")
    private String remarkName;
    @Column("source")
    private String source;
    @Column("starFriend")
    private boolean starFriend;
    @Column("userGrade")
    private String userGrade;
    @Column("userType")
    private int userType;
    private boolean energyWhiteUser;
    private boolean chickWhiteUser;
    private boolean waterUser;
    private boolean antUser;
    private boolean stranger;
    private boolean quitForest;
    private boolean moduleUser;

    public boolean isModuleUser() {
        return moduleUser;
    }

    public void setModuleUser(boolean moduleUser) {
        this.moduleUser = moduleUser;
    }

    public boolean isChickWhiteUser() {
        return chickWhiteUser;
    }

    public void setChickWhiteUser(boolean chickWhiteUser) {
        this.chickWhiteUser = chickWhiteUser;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public boolean isBlacked() {
        return blacked;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtSocialInfo() {
        return extSocialInfo;
    }

    public void setExtSocialInfo(String extSocialInfo) {
        this.extSocialInfo = extSocialInfo;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public boolean isHideRealName() {
        return hideRealName;
    }

    public void setHideRealName(boolean hideRealName) {
        this.hideRealName = hideRealName;
    }

    /**
     * The getter and setter are named without the "is" prefix of the field isDelete; the same
     * pattern applies to isTop.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(String realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public boolean isRealNameVisable() {
        return realNameVisable;
    }

    public void setRealNameVisable(boolean realNameVisable) {
        this.realNameVisable = realNameVisable;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isStarFriend() {
        return starFriend;
    }

    public void setStarFriend(boolean starFriend) {
        this.starFriend = starFriend;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isEnergyWhiteUser() {
        return energyWhiteUser;
    }

    public void setEnergyWhiteUser(boolean energyWhiteUser) {
        this.energyWhiteUser = energyWhiteUser;
    }

    public boolean isWaterUser() {
        return waterUser;
    }

    public void setWaterUser(boolean waterUser) {
        this.waterUser = waterUser;
    }

    public boolean isAntUser() {
        return antUser;
    }

    public void setAntUser(boolean antUser) {
        this.antUser = antUser;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    public boolean isQuitForest() {
        return quitForest;
    }

    public void setQuitForest(boolean quitForest) {
        this.quitForest = quitForest;
    }

    /**
     * With compareMode 1, a real friend ranks 0 and everyone else ranks 1. In any other mode the
     * rank is waterUser worth 1 plus energyWhiteUser worth 2. For example, both flags give 3,
     * energyWhiteUser alone gives 2, waterUser alone gives 1, and neither gives 0.
     */
    public int getSort() {
        if (getCompareMode()==1){
            if (isRealFriend()){
                return 0;
            }
            return 1;
        }else{
            if (waterUser&&energyWhiteUser){
                return 3;
            }
            if (energyWhiteUser){
                return 2;
            }
            if (waterUser){
                return 1;
            }
            return 0;
        }
    }

    /**
     * friendStatus must be exactly 1, and at least one of these must hold: not a stranger, has
     * quit the forest, or not an ant user. For example, stranger=true, antUser=true,
     * quitForest=false and friendStatus=1 give false. Setting quitForest=true with the other
     * values unchanged gives true.
     */
    public boolean isRealFriend(){
        return (!isStranger() || isQuitForest() || !isAntUser()) && getFriendStatus()==1;
    }

    private int compareMode;

    public int getCompareMode() {
        return compareMode;
    }

    public void setCompareMode(int compareMode) {
        this.compareMode = compareMode;
    }

    /**
     * Subtracts this rank from the other's, which sorts in descending order. For example, a at
     * rank 3 and b at rank 1 give a.compareTo(b) = 1 - 3 = -2, so a comes first. In mode 1 this
     * puts non-friends (rank 1) ahead of real friends (rank 0). Ranks stay between 0 and 3, so the
     * subtraction cannot overflow.
     */
    @Override
    public int compareTo(@NonNull AliUser user) {
        return user.getSort() - getSort();
    }
}

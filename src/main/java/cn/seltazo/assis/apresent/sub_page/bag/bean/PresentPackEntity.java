/*
 * Gson model of a gift-bag response, holding a "user" object and a "gift" array. The nested
 * classes hold the user's values and each gift package's id, name, info and icon. @SerializedName
 * maps the JSON keys, which differ from the Java field names.
 */
package cn.seltazo.assis.apresent.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PresentPackEntity {

    @SerializedName("user")
    private GiftBagUser mUser;
    @SerializedName("gift")
    private List<GiftBagPackage> mGift;

    public GiftBagUser getUser() {
        return mUser;
    }

    public void setUser(GiftBagUser user) {
        this.mUser = user;
    }

    public List<GiftBagPackage> getGift() {
        // When the gift key is missing, a new empty list is returned but not stored, so items
        // added to it are lost.
        return mGift == null ? new ArrayList<>() : mGift;
    }

    public void setGift(List<GiftBagPackage> gift) {
        this.mGift = gift;
    }

    public static class GiftBagUser {//用户数据
        /**
         * Gson leaves these int fields at 0 when their keys are absent.
         */
        @SerializedName("yz")
        private int mYz;
        @SerializedName("vip")
        private int mVip;
        @SerializedName("yztime")
        private String mTime;

        public int getYz() {
            return mYz;
        }

        public void setYz(int yz) {
            this.mYz = yz;
        }

        public int getVip() {
            return mVip;
        }

        public void setVip(int vip) {
            this.mVip = vip;
        }

        public String getTime() {
            return mTime;
        }

        public void setTime(String time) {
            this.mTime = time;
        }
    }

    /**
     * Each field stays null when its key is missing from the JSON.
     */
    public static class GiftBagPackage {//礼包
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("info")
        private String info;
        @SerializedName("icon")
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}

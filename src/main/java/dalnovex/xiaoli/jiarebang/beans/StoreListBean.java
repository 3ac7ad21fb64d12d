package dalnovex.xiaoli.jiarebang.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores near a location (shopNearby). The presenter hands out the list itself as
 * ArrayList&lt;ListEntity&gt;.
 */
public class StoreListBean {
    private List<ListEntity> list = new ArrayList<>();

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One store: name, logo (image id or path under Const.imgDalnovexUrl), address, distance from
     * the user in metres, and the WeChat QR code image of its seller ("" when it has none).
     */
    public static class ListEntity {
        private int id;
        private String name = "";
        private String logo;
        private String address;
        private double distance;
        private String weixin_qrcode = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        /** Never null: a store whose JSON has no code (or null) gives "". */
        public String getWeixin_qrcode() {
            return weixin_qrcode == null ? "" : weixin_qrcode;
        }

        public void setWeixin_qrcode(String weixin_qrcode) {
            this.weixin_qrcode = weixin_qrcode;
        }
    }
}

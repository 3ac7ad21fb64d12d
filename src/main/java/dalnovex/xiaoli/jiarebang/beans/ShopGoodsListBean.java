package dalnovex.xiaoli.jiarebang.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the shop's goods list (goodsList). A ListBean is handed to the goods detail screen
 * as a Serializable extra.
 */
public class ShopGoodsListBean {
    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() {
        return list == null ? new ArrayList<ListBean>() : list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One product: id, name, main image (an image id or path under Const.imgDalnovexUrl), price
     * and the number sold.
     */
    public static class ListBean implements Serializable {
        private int id;
        private String name;
        private String main_img;
        private String price;
        private int sales;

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

        public String getMain_img() {
            return main_img;
        }

        public void setMain_img(String main_img) {
            this.main_img = main_img;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getSales() {
            return sales;
        }

        public void setSales(int sales) {
            this.sales = sales;
        }
    }
}

package dalnovex.xiaoli.jiarebang.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's shop orders. Each order (ListEntity) is passed between screens as a
 * Serializable extra ("model").
 */
public class OrderBean implements Serializable {
    private List<ListEntity> list = new ArrayList<>();

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * One order: its code and the goods it holds.
     */
    public static class ListEntity implements Serializable {
        private String order_code = "";
        private List<ItemsEntity> items = new ArrayList<>();

        public String getOrder_code() {
            return order_code;
        }

        public void setOrder_code(String order_code) {
            this.order_code = order_code;
        }

        public List<ItemsEntity> getItems() {
            if (items == null) {
                items = new ArrayList<>();
            }
            return items;
        }

        public void setItems(List<ItemsEntity> items) {
            this.items = items;
        }

        /**
         * One product of an order. name, img and price come from the server; star (0 = not rated
         * yet, 1-5) and input (the comment text) are filled in by the comment screen.
         */
        public static class ItemsEntity implements Serializable {
            private String name;
            private String img;
            private String price;
            private int star;
            private String input = "";

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public int getStar() {
                return star;
            }

            public void setStar(int star) {
                this.star = star;
            }

            public String getInput() {
                return input;
            }

            public void setInput(String input) {
                this.input = input;
            }
        }
    }
}

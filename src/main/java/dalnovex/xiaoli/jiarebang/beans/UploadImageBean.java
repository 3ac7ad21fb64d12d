package dalnovex.xiaoli.jiarebang.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of a multi-image upload: one DataEntity per stored image, whose id is what posts,
 * replies and comments send as their image list.
 */
public class UploadImageBean {
    private List<DataEntity> data = new ArrayList<>();

    public List<DataEntity> getData() {
        return data == null ? new ArrayList<DataEntity>() : data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "UploadImageBean{data=" + data + "}";
    }

    public static class DataEntity {
        private int id;
        private String path;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public String toString() {
            return "{id=" + id + ", path=" + path + "}";
        }
    }
}

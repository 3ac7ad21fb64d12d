// Part of the stand-in for the app's cloud API (see ApiServer): the API methods. Each one reads the
// request's form fields and the state loaded from data.json, changes the state where the method stores
// something, and answers the data the app parses, or refuses with a Chinese message.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ApiCalls {

    /** A request the API turns down: answered with a non-zero code and this message. */
    static final class Refused extends RuntimeException {
        Refused(String msg) {
            super(msg);
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String name;
        final String contentType;
        final byte[] bytes;

        Upload(String name, String contentType, byte[] bytes) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** Device settings: method -> the device_type it applies to, then the fields it stores. */
    private static final Map<String, String[]> SETTINGS = new HashMap<>();
    /** Temperature alarm settings, stored in the device's extra JSON: method -> device_type, then keys. */
    private static final Map<String, String[]> EXTRAS = new HashMap<>();
    /** Setting fields that hold text (JSON lists); the others are numbers. */
    private static final List<String> TEXT_FIELDS = Arrays.asList("per", "w_per", "fp");

    static {
        SETTINGS.put("deviceSet_aq610", new String[]{"DEVICE_AQ610", "dev_lock", "sw", "per", "m", "wh", "sw_cyc",
                "cfg_t", "push_cfg", "time_zone"});
        SETTINGS.put("deviceSet_plantWall", new String[]{"DEVICE_PLANT_WALL", "sw", "per", "m", "water", "ww", "cd",
                "w_per", "time_zone", "push_cfg"});
        SETTINGS.put("deviceSet_hew_fishbowl", new String[]{"DEVICE_FISH_BOWL", "m", "sw", "per", "time_zone"});
        SETTINGS.put("deviceSet_shuiBeng", new String[]{"DEVICE_PUMP", "per"});
        SETTINGS.put("deviceSet_pondFeeder", new String[]{"DEVICE_POND_FEEDER", "push_cfg", "m", "ws", "fc", "fp", "v"});
        EXTRAS.put("deviceAQ610Extra", new String[]{"DEVICE_AQ610", "temp_l", "temp_h", "temp_switch"});
        EXTRAS.put("devicePlantWallExtra", new String[]{"DEVICE_PLANT_WALL", "temp_h", "temp_l", "temp_switch"});
        EXTRAS.put("setHewFishbowlExtra", new String[]{"DEVICE_FISH_BOWL", "temp_l", "temp_h", "temp_on"});
    }

    /** Clean records per page (PondCleanLogActivity sends no size). */
    private static final int CLEAN_PAGE_SIZE = 10;

    final JsonObject state;
    /** Bytes of the uploaded pictures by id (their records are in the list "uploads"). */
    final Map<String, Upload> uploaded = new HashMap<>();
    /** The last id handed out per list. */
    private final Map<String, Integer> lastIds = new HashMap<>();

    ApiCalls(JsonObject state) {
        this.state = state;
    }

    /** Answers one request as {"code","msg","data"}; every request is also noted in the list "requests". */
    JsonObject answer(String path, Map<String, String> f, List<Upload> files) {
        String method = f.get("method");
        JsonObject note = new JsonObject();
        note.addProperty("path", path);
        note.addProperty("method", method);
        arr("requests").add(note);
        JsonObject out = new JsonObject();
        try {
            if (blank(method)) {
                throw new Refused("缺少参数 method");
            }
            JsonElement data = call(method, f, files);
            out.addProperty("code", 0);
            out.addProperty("msg", data.isJsonPrimitive() ? data.getAsString() : "成功");
            out.add("data", data);
        } catch (Refused e) {
            out.addProperty("code", 1);
            out.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            out.addProperty("code", 500);
            out.addProperty("msg", "服务器内部错误：" + e);
        }
        return out;
    }

    private JsonElement call(String method, Map<String, String> f, List<Upload> files) {
        if (SETTINGS.containsKey(method)) {
            return deviceSet(SETTINGS.get(method), f);
        }
        if (EXTRAS.containsKey(method)) {
            return deviceExtra(EXTRAS.get(method), f);
        }
        switch (method) {
            case "getMyDeviceList":
                return myDevices(f);
            case "getDeviceDetailInfo":
                return deviceDetail(f);
            case "cameraQuery":
                return cameraQuery(f);
            case "updateDeviceName":
                return updateDeviceName(f);
            case "deleteDevice":
                return deleteDevice(f);
            case "pondCleanRecords":
                return pondCleanRecords(f);
            case "messageList":
                return messageList(f);
            case "playbackSearch":
                return playbackSearch(f);
            case "getForumListIndex":
                return forumList(f);
            case "By_Bbs_myPost":
                return myPosts(f);
            case "By_Bbs_delPost":
                return deletePost(f);
            case "By_Bbs_detail":
                return postOut(post(f.get("pid")));
            case "By_Bbs_listReply":
                return listReplies(f);
            case "By_Bbs_addReply":
                return addReply(f);
            case "By_Bbs_addPost":
                return addPost(f);
            case "goodsList":
                return goodsList(f);
            case "goodsCommentList":
                return goodsComments(f);
            case "goodsCommentLike":
                return likeComment(f);
            case "shopNearby":
                return shopNearby(f);
            case "orderEvaluate":
                return orderEvaluate(f);
            case "uploadImage":
                return uploadImage(f, files);
            default:
                throw new Refused("未知的接口：" + method);
        }
    }

    // ---- devices ----

    private JsonElement myDevices(Map<String, String> f) {
        String uid = user(f.get("uid")).get("uid").getAsString();
        JsonArray out = new JsonArray();
        for (JsonObject d : all("devices")) {
            if (uid.equals(str(d, "uid"))) {
                out.add(pick(d, "id", "did", "device_nickname", "device_type"));
            }
        }
        return out;
    }

    private JsonElement deviceDetail(Map<String, String> f) {
        JsonObject d = deviceByDid(f.get("did"), null);
        String uid = f.get("uid");
        if (!blank(uid) && !uid.equals(str(d, "uid"))) {
            throw new Refused("无权查看该设备");
        }
        return d.deepCopy();
    }

    private JsonElement cameraQuery(Map<String, String> f) {
        JsonObject d = deviceByDid(f.get("did"), null);
        String slave = f.get("slave_did");
        JsonArray out = new JsonArray();
        for (JsonObject c : all("cameras")) {
            if (str(d, "did").equals(str(c, "did")) && (blank(slave) || slave.equals(str(c, "slave_did")))) {
                out.add(pick(c, "id", "did", "device_nickname", "slave_did", "slave_pwd"));
            }
        }
        return out;
    }

    private JsonElement updateDeviceName(Map<String, String> f) {
        JsonObject d = deviceById(f.get("id"), null);
        String name = f.get("device_nickname");
        if (blank(name)) {
            throw new Refused("设备名称不能为空");
        }
        d.addProperty("device_nickname", name.trim());
        return new JsonPrimitive("修改成功");
    }

    private JsonElement deleteDevice(Map<String, String> f) {
        JsonObject d = deviceById(f.get("id"), null);
        if (!str(d, "uid").equals(f.get("uid"))) {
            throw new Refused("只能删除自己的设备");
        }
        arr("devices").remove(d);
        for (JsonObject c : all("cameras")) {
            if (str(d, "did").equals(str(c, "did"))) {
                arr("cameras").remove(c);
            }
        }
        return new JsonPrimitive("删除成功");
    }

    /** Stores each field of spec that the form gives; -1, "" and absent fields stay as they are. */
    private JsonElement deviceSet(String[] spec, Map<String, String> f) {
        JsonObject d = deviceByDid(f.get("did"), spec[0]);
        for (int i = 1; i < spec.length; i++) {
            String v = f.get(spec[i]);
            if (given(v)) {
                d.add(spec[i], TEXT_FIELDS.contains(spec[i]) ? new JsonPrimitive(v) : number(spec[i], v));
            }
        }
        return new JsonPrimitive("设置成功");
    }

    /** Like deviceSet, for the keys of the device's extra JSON text; the device is named by its record id. */
    private JsonElement deviceExtra(String[] spec, Map<String, String> f) {
        JsonObject d = deviceById(f.get("id"), spec[0]);
        JsonObject extra;
        try {
            extra = JsonParser.parseString(str(d, "extra")).getAsJsonObject();
        } catch (RuntimeException e) {
            extra = new JsonObject();
        }
        for (int i = 1; i < spec.length; i++) {
            String v = f.get(spec[i]);
            if (given(v)) {
                extra.add(spec[i], number(spec[i], v));
            }
        }
        d.addProperty("extra", extra.toString());
        return new JsonPrimitive("设置成功");
    }

    private JsonElement pondCleanRecords(Map<String, String> f) {
        String did = str(deviceByDid(f.get("did"), "DEVICE_POND_FILTER"), "did");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : all("clean_records")) {
            if (did.equals(str(r, "did"))) {
                found.add(r);
            }
        }
        return copies(page(newestFirst(found, "create_time"), integer(f, "page", 1), CLEAN_PAGE_SIZE));
    }

    private JsonObject deviceByDid(String did, String type) {
        return ofType(find("devices", "did", did, "设备不存在：" + did), type);
    }

    private JsonObject deviceById(String id, String type) {
        return ofType(find("devices", "id", id, "设备不存在：" + id), type);
    }

    private static JsonObject ofType(JsonObject d, String type) {
        if (type != null && !type.equals(str(d, "device_type"))) {
            throw new Refused("该设备不支持此设置");
        }
        return d;
    }

    // ---- messages and playback videos ----

    private JsonElement messageList(Map<String, String> f) {
        JsonArray list = new JsonArray();
        for (JsonObject m : page(newestFirst(all("messages"), "sendTime"), integer(f, "page", 1), integer(f, "size", 20))) {
            list.add(pick(m, "title", "summary", "sendTime"));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private JsonElement playbackSearch(Map<String, String> f) {
        String content = f.get("content") == null ? "" : f.get("content").trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : all("playbacks")) {
            if (str(v, "comment").contains(content) || str(v, "nickname").contains(content)) {
                found.add(v);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject v : page(newestFirst(found, "create_time"), integer(f, "page", 1), integer(f, "size", 10))) {
            out.add(pick(v, "uid", "nickname", "parent_id", "at_user_nick", "comment", "create_time"));
        }
        return out;
    }

    // ---- forum ----

    private JsonElement forumList(Map<String, String> f) {
        JsonArray posts = new JsonArray();
        for (JsonObject p : page(newestFirst(all("posts"), "create_time"), integer(f, "page", 1), integer(f, "size", 10))) {
            posts.add(postOut(p));
        }
        JsonObject out = new JsonObject();
        out.add("posts_all", posts);
        return out;
    }

    /** The user's posts, newest first, grouped by their local day ("yyyy-MM-dd" -> [post…]). */
    private JsonElement myPosts(Map<String, String> f) {
        String uid = str(user(f.get("uid")), "uid");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject p : all("posts")) {
            if (uid.equals(str(p, "uid"))) {
                own.add(p);
            }
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JsonObject groups = new JsonObject();
        for (JsonObject p : page(newestFirst(own, "create_time"), integer(f, "page", 1), integer(f, "size", 10))) {
            String key = day.format(new Date(p.get("create_time").getAsLong() * 1000L));
            if (!groups.has(key)) {
                groups.add(key, new JsonArray());
            }
            groups.getAsJsonArray(key).add(pick(p, "id", "title", "content", "create_time"));
        }
        JsonObject out = new JsonObject();
        out.add("list", groups);
        return out;
    }

    private JsonElement deletePost(Map<String, String> f) {
        String uid = str(user(f.get("uid")), "uid");
        JsonObject p = post(f.get("pid"));
        if (!uid.equals(str(p, "uid"))) {
            throw new Refused("只能删除自己的帖子");
        }
        arr("posts").remove(p);
        for (JsonObject r : all("replies")) {
            if (str(p, "id").equals(str(r, "pid"))) {
                arr("replies").remove(r);
            }
        }
        return new JsonPrimitive("删除成功");
    }

    /** One page of the replies to a post (rid "0") or to a reply, oldest first, each with its replies. */
    private JsonElement listReplies(Map<String, String> f) {
        String pid = str(post(f.get("pid")), "id");
        String rid = blank(f.get("rid")) ? "0" : f.get("rid").trim();
        JsonArray list = new JsonArray();
        for (JsonObject r : page(repliesTo(pid, rid), integer(f, "page", 1), integer(f, "size", 10))) {
            JsonObject e = new JsonObject();
            e.addProperty("id", str(r, "id"));
            e.addProperty("uid", str(r, "uid"));
            e.addProperty("nickname", nickname(str(r, "uid")));
            e.addProperty("content", str(r, "content"));
            e.addProperty("create_time", str(r, "create_time"));
            JsonArray infos = new JsonArray();
            for (JsonObject sub : repliesTo(pid, str(r, "id"))) {
                JsonObject info = new JsonObject();
                info.addProperty("id", str(sub, "id"));
                info.addProperty("uid", str(sub, "uid"));
                info.addProperty("pid", pid);
                info.addProperty("nickname", nickname(str(sub, "uid")));
                info.addProperty("content", str(sub, "content"));
                infos.add(info);
            }
            e.add("replys_info", infos);
            list.add(e);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    /**
     * A reply to the post (rid "0" or absent) or to a reply; a reply to a reply's reply joins the
     * replies of the top reply, the only ones the post's page shows.
     */
    private JsonElement addReply(Map<String, String> f) {
        String uid = str(user(f.get("uid")), "uid");
        JsonObject p = post(f.get("pid"));
        String content = f.get("content");
        if (blank(content)) {
            throw new Refused("评论内容不能为空");
        }
        String rid = f.get("rid");
        JsonObject parent = null;
        if (!blank(rid) && !"0".equals(rid.trim())) {
            parent = find("replies", "id", rid.trim(), "回复的评论不存在");
            while (!str(parent, "rid").equals("0")) {
                parent = find("replies", "id", str(parent, "rid"), "回复的评论不存在");
            }
            if (!str(parent, "pid").equals(str(p, "id"))) {
                throw new Refused("回复的评论不存在");
            }
        }
        String toUid = f.get("to_uid");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId("replies"));
        r.add("pid", p.get("id"));
        r.addProperty("rid", parent == null ? 0 : parent.get("id").getAsInt());
        r.addProperty("uid", uid);
        r.addProperty("to_uid", blank(toUid) ? str(parent == null ? p : parent, "uid") : toUid);
        r.addProperty("content", content);
        r.add("img", pictureIds(f.get("img")));
        r.addProperty("client", f.get("client"));
        r.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000L));
        arr("replies").add(r);
        return new JsonPrimitive("评论成功");
    }

    private JsonElement addPost(Map<String, String> f) {
        String uid = str(user(f.get("uid")), "uid");
        if (blank(f.get("title"))) {
            throw new Refused("标题不能为空");
        }
        if (blank(f.get("content"))) {
            throw new Refused("内容不能为空");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId("posts"));
        p.addProperty("uid", uid);
        p.addProperty("title", f.get("title").trim());
        p.addProperty("content", f.get("content"));
        p.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000L));
        p.add("img", pictureIds(f.get("img")));
        p.addProperty("client", f.get("client"));
        arr("posts").add(p);
        return new JsonPrimitive("发布成功");
    }

    JsonObject post(String pid) {
        return find("posts", "id", pid, "帖子不存在");
    }

    /** A post as the app reads it (TieZiModel.PostsAll). */
    JsonObject postOut(JsonObject p) {
        JsonObject o = pick(p, "id", "title", "content", "create_time", "img");
        o.addProperty("uid", Integer.parseInt(str(p, "uid")));
        o.addProperty("uname", nickname(str(p, "uid")));
        return o;
    }

    private List<JsonObject> repliesTo(String pid, String rid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : all("replies")) {
            if (pid.equals(str(r, "pid")) && rid.equals(str(r, "rid"))) {
                found.add(r);
            }
        }
        List<JsonObject> sorted = newestFirst(found, "create_time");
        java.util.Collections.reverse(sorted);
        return sorted;
    }

    // ---- shop ----

    private JsonElement goodsList(Map<String, String> f) {
        int top = integer(f, "top_cate_id", 0);
        int cate = integer(f, "cate_id", 0);
        String name = f.get("name") == null ? "" : f.get("name").trim().toLowerCase(Locale.ROOT);
        int order = integer(f, "order", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : all("goods")) {
            if ((top == 0 || g.get("top_cate_id").getAsInt() == top) && (cate == 0 || g.get("cate_id").getAsInt() == cate)
                    && str(g, "name").toLowerCase(Locale.ROOT).contains(name)) {
                found.add(g);
            }
        }
        // 0 综合 (newest first), 1 sales, 2 price low to high, 3 price high to low.
        switch (order) {
            case 0:
                found = newestFirst(found, "create_time");
                break;
            case 1:
                found.sort(Comparator.comparingInt((JsonObject g) -> g.get("sales").getAsInt()).reversed());
                break;
            case 2:
                found.sort(Comparator.comparingDouble((JsonObject g) -> g.get("price").getAsDouble()));
                break;
            case 3:
                found.sort(Comparator.comparingDouble((JsonObject g) -> g.get("price").getAsDouble()).reversed());
                break;
            default:
                throw new Refused("排序方式不正确");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : page(found, integer(f, "page", 1), integer(f, "size", 10))) {
            list.add(pick(g, "id", "name", "main_img", "price", "sales"));
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    /**
     * One page of a goods' comments: level 0 all, 1 good (4-5 stars), 2 middle (3), 3 bad (1-2); order 0
     * as written, 1 latest first. The counts are over all of the goods' comments.
     */
    private JsonElement goodsComments(Map<String, String> f) {
        String goodsId = str(find("goods", "id", f.get("goods_id"), "商品不存在"), "id");
        int level = integer(f, "level", 0);
        if (level < 0 || level > 3) {
            throw new Refused("评价等级不正确");
        }
        int order = integer(f, "order", 0);
        int[] counts = new int[4];
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : all("goods_comments")) {
            if (goodsId.equals(str(c, "goods_id"))) {
                int kind = ratingClass(c.get("level").getAsInt());
                counts[kind]++;
                if (level == 0 || level == kind) {
                    found.add(c);
                }
            }
        }
        if (order == 1) {
            found = newestFirst(found, "create_time");
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : page(found, integer(f, "page", 1), integer(f, "size", 20))) {
            JsonObject o = pick(c, "id", "level", "content", "create_time", "like_count");
            o.addProperty("uid", Integer.parseInt(str(c, "uid")));
            o.addProperty("nickname", nickname(str(c, "uid")));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("perfect_count", counts[1]);
        out.addProperty("good_count", counts[2]);
        out.addProperty("low_count", counts[3]);
        out.add("list", list);
        return out;
    }

    private static int ratingClass(int stars) {
        return stars >= 4 ? 1 : stars == 3 ? 2 : 3;
    }

    private JsonElement likeComment(Map<String, String> f) {
        JsonObject c = find("goods_comments", "id", f.get("comment_id"), "评价不存在");
        if (!"1".equals(f.get("like"))) {
            throw new Refused("参数 like 不正确");
        }
        c.addProperty("like_count", c.get("like_count").getAsInt() + 1);
        return new JsonPrimitive("点赞成功");
    }

    /** Up to count stores of the city, nearest first, each with its distance in metres. */
    private JsonElement shopNearby(Map<String, String> f) {
        if (blank(f.get("lat")) || blank(f.get("lng"))) {
            throw new Refused("缺少位置信息");
        }
        double lat = number("lat", f.get("lat")).getAsDouble();
        double lng = number("lng", f.get("lng")).getAsDouble();
        String city = f.get("city_no");
        if (blank(city)) {
            throw new Refused("未能确定所在城市");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : all("stores")) {
            if (city.trim().equals(str(s, "city_no"))) {
                JsonObject o = pick(s, "id", "name", "logo", "address", "weixin_qrcode");
                o.addProperty("distance", (double) Math.round(metres(lat, lng,
                        s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
                found.add(o);
            }
        }
        found.sort(Comparator.comparingDouble((JsonObject s) -> s.get("distance").getAsDouble()));
        int count = integer(f, "count", 10);
        return copies(found.subList(0, Math.min(count <= 0 ? 10 : count, found.size())));
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Stores the rating of each item of an order ({"level" 1-5,"text","imgs"} in item order) as a
     * comment of that item's goods (the comment keeps the order_code).
     */
    private JsonElement orderEvaluate(Map<String, String> f) {
        JsonObject order = find("orders", "order_code", f.get("order_code"), "订单不存在");
        JsonArray items = order.getAsJsonArray("items");
        JsonArray comments;
        try {
            comments = JsonParser.parseString(f.get("comments")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refused("评价内容格式不正确");
        }
        if (comments.size() != items.size()) {
            throw new Refused("评价数量与订单商品不符");
        }
        List<JsonObject> added = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            JsonObject c = comments.get(i).getAsJsonObject();
            int level = c.has("level") ? c.get("level").getAsInt() : 0;
            if (level < 1 || level > 5) {
                throw new Refused("请为每件商品评分（1-5星）");
            }
            JsonObject stored = new JsonObject();
            stored.add("goods_id", items.get(i).getAsJsonObject().get("goods_id"));
            stored.addProperty("order_code", str(order, "order_code"));
            stored.addProperty("uid", str(order, "uid"));
            stored.addProperty("level", level);
            stored.addProperty("content", c.has("text") ? c.get("text").getAsString() : "");
            stored.add("imgs", pictureIds(c.has("imgs") ? c.get("imgs").getAsString() : ""));
            stored.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000L));
            stored.addProperty("like_count", 0);
            added.add(stored);
        }
        for (JsonObject c : added) {
            c.addProperty("id", nextId("goods_comments"));
            arr("goods_comments").add(c);
        }
        return new JsonPrimitive(added.size() + "件商品");
    }

    // ---- pictures ----

    private JsonElement uploadImage(Map<String, String> f, List<Upload> files) {
        String uid = str(user(f.get("uid")), "uid");
        if (files.isEmpty()) {
            throw new Refused("没有收到图片");
        }
        JsonArray out = new JsonArray();
        for (Upload u : files) {
            int id = Math.max(nextId("pictures"), nextId("uploads"));
            lastIds.put("pictures", id);
            JsonObject rec = new JsonObject();
            rec.addProperty("id", id);
            rec.addProperty("uid", uid);
            rec.addProperty("type", f.get("type"));
            rec.addProperty("name", u.name);
            rec.addProperty("content_type", u.contentType);
            rec.addProperty("size", u.bytes.length);
            arr("uploads").add(rec);
            uploaded.put(String.valueOf(id), u);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            out.add(o);
        }
        return out;
    }

    /** Image ids as sent ("12,15,") turned into a list; each must be a known picture. */
    private JsonArray pictureIds(String ids) {
        JsonArray out = new JsonArray();
        if (ids == null) {
            return out;
        }
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            if (!uploaded.containsKey(id) && findOrNull("pictures", "id", id) == null) {
                throw new Refused("图片不存在：" + id);
            }
            out.add(id);
        }
        return out;
    }

    // ---- state helpers ----

    JsonArray arr(String name) {
        if (!state.has(name) || !state.get(name).isJsonArray()) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The objects of a list, as a new list (so callers may remove from the state while walking it). */
    private List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject findOrNull(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject o : all(list)) {
            if (value.trim().equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject find(String list, String key, String value, String refusal) {
        JsonObject o = findOrNull(list, key, value);
        if (o == null) {
            throw new Refused(refusal);
        }
        return o;
    }

    private JsonObject user(String uid) {
        return find("users", "uid", uid, "用户不存在");
    }

    String nickname(String uid) {
        JsonObject u = findOrNull("users", "uid", uid);
        return u == null ? "" : str(u, "nickname");
    }

    /** A new id for list: above every id it holds or has handed out, so a deleted item's id is not reused. */
    private int nextId(String list) {
        int max = lastIds.containsKey(list) ? lastIds.get(list) : 0;
        for (JsonObject o : all(list)) {
            max = Math.max(max, o.get("id").getAsInt());
        }
        lastIds.put(list, max + 1);
        return max + 1;
    }

    /** Sorted by key (a number or number text) descending, then by id descending. */
    private static List<JsonObject> newestFirst(List<JsonObject> items, String key) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong())
                .thenComparingLong(o -> o.get("id").getAsLong()).reversed());
        return sorted;
    }

    /** Page (1-based) of items; a page below 1 counts as 1. */
    private static List<JsonObject> page(List<JsonObject> items, int page, int size) {
        int from = (Math.max(page, 1) - 1) * size;
        if (size <= 0 || from >= items.size()) {
            return new ArrayList<>();
        }
        return items.subList(from, Math.min(from + size, items.size()));
    }

    private static JsonArray copies(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k).deepCopy());
            }
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A settings value that asks for a change: not absent, not "" and not -1. */
    private static boolean given(String v) {
        return !blank(v) && !"-1".equals(v.trim());
    }

    private static int integer(Map<String, String> f, String name, int absent) {
        String v = f.get(name);
        return blank(v) ? absent : number(name, v).getAsInt();
    }

    private static JsonPrimitive number(String name, String v) {
        try {
            return new JsonPrimitive(Long.parseLong(v.trim()));
        } catch (NumberFormatException e) {
            try {
                return new JsonPrimitive(Double.parseDouble(v.trim()));
            } catch (NumberFormatException e2) {
                throw new Refused("参数 " + name + " 不是数字：" + v);
            }
        }
    }
}

package com.brivenor.amer.backend;

import com.brivenor.amer.common.ApiAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's mall: home sections, special offers, categories, search, goods and
 * article details, favourites, the credit ratio and the buy check, all computed from the
 * catalogue (catalogue.json: items, banners, categories, articles) and the favourites kept here
 * per user. Also serves the article pages (with the goods link of the app's JS bridge) and the old
 * item list "itemList".
 */
public class MallArea implements BackendStandIn.Area {

    private static final int PAGE_SIZE = 10;

    private final BackendStandIn backend;
    private final JSONObject catalogue;
    /** Each user's favourites by phone: goods (type 0) and articles (type 1), each a record with its own id. */
    private final Map<String, List<JSONObject>> favourites = new HashMap<>();
    private int nextRecordId = 1;

    public MallArea(BackendStandIn backend) {
        this.backend = backend;
        catalogue = backend.catalogue;
        try {
            servePages(backend);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void servePages(BackendStandIn backend) throws JSONException {
        JSONArray articles = catalogue.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            backend.pages.put("article/" + article.getInt("id"), "<h1>" + article.getString("title")
                    + "</h1><p>" + article.getString("digested") + "</p><a href=\"javascript:android.fromH5ToSingleGoodsDetails("
                    + article.getInt("itemId") + ")\">去看看</a>");
        }
        // The old item list: {itemList:[{id,...}]}, the items of category "id", 20 a page.
        backend.forms.put("itemList", new BackendStandIn.Form() {
            @Override
            public JSONObject answer(Map<String, String> params) throws JSONException {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject item : items()) {
                    if (String.valueOf(item.getInt("categoryId")).equals(params.get("id"))) found.add(item);
                }
                int page = Integer.parseInt(params.get("page"));
                JSONArray itemList = new JSONArray();
                for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) {
                    JSONObject item = found.get(i);
                    itemList.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                            .put("imgUrl", item.getString("imgUrl")).put("price", item.getDouble("price")));
                }
                return new JSONObject().put("itemList", itemList);
            }
        });
    }

    @Override
    public JSONObject answer(ApiAction action, Map<String, String> params, BackendStandIn.User user) throws JSONException {
        switch (action) {
            case BANNERS:
                return BackendStandIn.ok(new JSONObject().put("bannerList", catalogue.getJSONArray("banners")));
            case ARTICLES: {
                JSONArray list = new JSONArray();
                for (JSONObject article : articles()) {
                    list.put(new JSONObject().put("id", article.getInt("id")).put("coverUrl", article.getString("coverUrl")));
                }
                return BackendStandIn.ok(new JSONObject().put("list", list));
            }
            case SPRING_SALE_ITEM: {
                JSONArray list = new JSONArray();
                for (JSONObject item : page(spring("today"), intParam(params, "page", 1))) {
                    list.put(brief(item));
                }
                return BackendStandIn.ok(new JSONObject().put("deadTimeStamp", String.valueOf(secondsToMidnight())).put("itemList", list));
            }
            case SPRING_SALE_FOR_DAY:
                return springForDay(intParam(params, "type", 0));
            case CATEGORY_ITEM:
                return categoryItems();
            case QUERY_CATEGORY:
                return queryCategory(intParam(params, "type", 0), intParam(params, "categoryId", 0));
            case SEARCH_HOT_WORDS: {
                List<JSONObject> sold = items();
                Collections.sort(sold, by("saleCount", true));
                Set<String> words = new LinkedHashSet<>();
                for (JSONObject item : sold) {
                    words.add(item.getString("title").split(" ")[0]);
                }
                JSONArray list = new JSONArray();
                for (String word : words) {
                    list.put(new JSONObject().put("hotWord", word));
                }
                return BackendStandIn.ok(new JSONObject().put("searchHotWordList", list));
            }
            case QUERY_ITEM:
                return queryItem(params);
            case ITEM_INFO: {
                JSONObject item = item(intParam(params, "id", 0));
                if (item == null) return BackendStandIn.error(1, "商品不存在");
                return BackendStandIn.ok(details(item, user));
            }
            case ITEM_PRICES: {
                JSONObject item = item(intParam(params, "itemId", 0));
                if (item == null) return BackendStandIn.error(1, "商品不存在");
                return BackendStandIn.ok(new JSONObject().put("list", item.getJSONArray("prices")));
            }
            case RATIO:
                // The rates every instalment order is made at (OrdersArea's).
                return BackendStandIn.ok(new JSONObject().put("creditInterestRatio", OrdersArea.INTEREST_RATIO)
                        .put("creditServiceRaio", OrdersArea.SERVICE_RATIO).put("betweenDay", backend.area(BillsArea.class).daysToFirstPayment()));
            case BUY_STATUS:
                return buyStatus(params, user);
            case ADD_OR_DEL_COLLECT_ITEM:
            case ADD_OR_DEL_COLLECT:
                return collect(action == ApiAction.ADD_OR_DEL_COLLECT_ITEM ? 0 : 1, params, user);
            case ARTICLE: {
                JSONObject article = article(intParam(params, "articleId", 0));
                if (article == null) return BackendStandIn.error(1, "文章不存在");
                String collected = favourite(user, 1, article.getInt("id")) != null ? "1" : "0";
                return BackendStandIn.ok(new JSONObject().put("articleDetail",
                        new JSONObject().put("isCollection", collected).put("artUrl", article.getString("artUrl"))));
            }
            case COLLECT_LIST:
                return collectList(intParam(params, "type", 0), user);
            case DELETE_COLLECTS: {
                if (user == null) return BackendStandIn.error(2, "请先登录");
                List<String> ids = java.util.Arrays.asList(String.valueOf(params.get("ids")).split(","));
                int type = intParam(params, "type", 0);
                List<JSONObject> mine = favourites(user);
                for (JSONObject record : new ArrayList<>(mine)) {
                    if (record.getInt("type") == type && ids.contains(String.valueOf(record.getInt("id")))) mine.remove(record);
                }
                return BackendStandIn.ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    private JSONObject springForDay(int type) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> goods = spring(type == 0 ? "today" : "tomorrow");
        for (JSONObject item : goods) {
            int sold = item.getInt("saleCount"), rest = item.getInt("restCount");
            list.put(brief(item).put("saleCount", sold).put("restCount", rest).put("saleRate", sold / (double) (sold + rest)));
        }
        JSONObject banner = new JSONObject().put("imgUrl", "").put("url", "");
        if (!goods.isEmpty()) {
            banner.put("imgUrl", goods.get(0).getString("imgUrl")).put("url", "getItemInfoFTL?id=" + goods.get(0).getInt("id"));
        }
        return BackendStandIn.ok(new JSONObject().put("list", list).put("deadTimeStamp", String.valueOf(secondsToMidnight()))
                .put("banner", banner));
    }

    private JSONObject categoryItems() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray groups = catalogue.getJSONArray("categories");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            JSONArray goods = new JSONArray();
            for (JSONObject item : items()) {
                if (inCategory(item, group, -1)) goods.put(brief(item));
            }
            list.put(new JSONObject().put("name", group.getString("name")).put("imgUrl", group.getString("imgUrl"))
                    .put("url", group.getString("url")).put("items", goods));
        }
        // Guess-you-like: the best sellers.
        List<JSONObject> sold = items();
        Collections.sort(sold, by("saleCount", true));
        JSONArray rand = new JSONArray();
        for (JSONObject item : sold.subList(0, Math.min(4, sold.size()))) {
            rand.put(brief(item));
        }
        return BackendStandIn.ok(new JSONObject().put("list", list).put("randItem", rand));
    }

    private JSONObject queryCategory(int type, int categoryId) throws JSONException {
        JSONArray groups = catalogue.getJSONArray("categories");
        if (type == 0) {
            JSONArray first = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray items = new JSONArray();
                JSONArray categories = groups.getJSONObject(i).getJSONArray("items");
                for (int j = 0; j < categories.length(); j++) {
                    JSONObject c = categories.getJSONObject(j);
                    items.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("imgUrl", c.getString("imgUrl")));
                }
                first.put(new JSONObject().put("name", groups.getJSONObject(i).getString("name")).put("items", items));
            }
            return BackendStandIn.ok(new JSONObject().put("first", first));
        }
        for (int i = 0; i < groups.length(); i++) {
            JSONArray categories = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < categories.length(); j++) {
                JSONObject c = categories.getJSONObject(j);
                if (c.getInt("id") != categoryId) continue;
                JSONArray sons = new JSONArray();
                for (int k = 0; k < c.getJSONArray("sons").length(); k++) {
                    sons.put(new JSONObject(c.getJSONArray("sons").getJSONObject(k).toString()).put("type", 0));
                }
                return BackendStandIn.ok(new JSONObject().put("list", new JSONObject()
                        .put("son", new JSONObject().put("title", c.getString("name")).put("son", sons))
                        .put("brands", new JSONObject().put("title", "热门品牌").put("brand", c.getJSONArray("brands")))));
            }
        }
        return BackendStandIn.error(1, "分类不存在");
    }

    /** Goods (isItem 0) or articles (isItem 1) of a category, a brand and a keyword, sorted and paged. */
    private JSONObject queryItem(Map<String, String> params) throws JSONException {
        int categoryId = intParam(params, "categoryId", 0), brandId = intParam(params, "brands", 0);
        String keyword = params.containsKey("keyword") ? params.get("keyword").trim() : "";
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject item : items()) {
            if ((categoryId == 0 || inCategory(item, null, categoryId)) && (brandId == 0 || item.getInt("brandId") == brandId)
                    && (keyword.isEmpty() || item.getString("title").toLowerCase().contains(keyword.toLowerCase()))) {
                goods.add(item);
            }
        }
        int page = intParam(params, "page", 1);
        if (intParam(params, "isItem", 0) == 1) {
            JSONArray articles = new JSONArray();
            for (JSONObject article : articles()) {
                // An article about goods the filters find, or one whose own text has the keyword.
                boolean match = goods.contains(item(article.getInt("itemId"))) || !keyword.isEmpty()
                        && (article.getString("title") + article.getString("digested")).toLowerCase().contains(keyword.toLowerCase());
                if (match) articles.put(articleRow(article).put("articleId", String.valueOf(article.getInt("id"))));
            }
            JSONArray shown = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(articles.length(), page * PAGE_SIZE); i++) {
                shown.put(articles.get(i));
            }
            return BackendStandIn.ok(new JSONObject().put("articles", shown));
        }
        switch (intParam(params, "type", 0)) {
            case 1: Collections.sort(goods, by("price", false)); break;
            case 2: Collections.sort(goods, by("price", true)); break;
            case 3: Collections.sort(goods, by("saleCount", false)); break;
            case 4: Collections.sort(goods, by("saleCount", true)); break;
            default: break;
        }
        JSONArray list = new JSONArray();
        for (JSONObject item : page(goods, page)) {
            list.put(brief(item).put("monthPay", monthPay(item)).put("isSpringToday", "today".equals(item.getString("spring")) ? 1 : 0));
        }
        return BackendStandIn.ok(new JSONObject().put("list", list));
    }

    /** GoodDetails reads every key, in its own order. */
    private JSONObject details(JSONObject item, BackendStandIn.User user) throws JSONException {
        String spring = item.getString("spring");
        return new JSONObject().put("imgUrl", item.getString("imgUrl")).put("slideShows", item.getString("slideShows"))
                .put("title", item.getString("title")).put("isSpringSale", spring.isEmpty() ? 0 : 1)
                .put("endTimeSpringSale", spring.isEmpty() ? "" : String.valueOf(secondsToMidnight()))
                .put("colors", item.getString("colors")).put("types", item.getString("types"))
                .put("minTerm", item.getInt("minTerm")).put("maxTerm", item.getInt("maxTerm"))
                .put("itemRate", item.getDouble("itemRate")).put("saleCount", item.getInt("saleCount"))
                .put("isShowAppleTitle", item.getInt("isShowAppleTitle")).put("price", item.getDouble("price"))
                .put("oldPrice", item.getDouble("oldPrice")).put("isSpringToday", "today".equals(spring) ? 1 : 0)
                .put("isSpringTomorrow", "tomorrow".equals(spring) ? 1 : 0)
                .put("deadTimeStamp", spring.isEmpty() ? 0 : secondsToMidnight())
                .put("limitFirstPay", item.getDouble("limitFirstPay")).put("isOneRMBBuy", item.getInt("isOneRMBBuy"))
                .put("isCollectItem", favourite(user, 0, item.getInt("id")) != null ? 1 : 0).put("monthPay", monthPay(item));
    }

    /**
     * The buyer's state for a price: goods (buyType 0) within the available credit buy by
     * instalments (1), above it only at once (4); a recharge card (buyType 1) is the recharge
     * area's, so only the credit left decides.
     */
    private JSONObject buyStatus(Map<String, String> params, BackendStandIn.User user) throws JSONException {
        if (user == null) return BackendStandIn.error(2, "请先登录");
        int minTerm = 1, maxTerm = 12;
        double price = 0;
        if (intParam(params, "buyType", 0) == 0) {
            JSONObject found = null;
            for (JSONObject item : items()) {
                JSONArray prices = item.getJSONArray("prices");
                for (int i = 0; i < prices.length(); i++) {
                    if (prices.getJSONObject(i).getInt("id") == intParam(params, "priceId", 0)) {
                        found = item;
                        price = prices.getJSONObject(i).getDouble("price");
                    }
                }
            }
            if (found == null) return BackendStandIn.error(1, "商品价格不存在");
            minTerm = found.getInt("minTerm");
            maxTerm = found.getInt("maxTerm");
        }
        // The credit the user may still spend: more than it turns an instalment buy into a one-time one.
        double availableMoney = backend.area(OrdersArea.class).available(user);
        IdentityArea.Identity id = backend.area(IdentityArea.class).identity(user.phone);
        int status = availableMoney <= 0 || price > availableMoney ? 4 : 1;
        return BackendStandIn.ok(new JSONObject().put("buyUser", new JSONObject().put("userId", user.phone.hashCode() & 0xffff)
                .put("availableMoney", availableMoney).put("hasIdentified", backend.area(IdentityArea.class).identified(user.phone)).put("channel", backend.area(ShellArea.class).profile(user.phone).channel)
                .put("bankCard_id", backend.area(IdentityArea.class).cardId(user.phone))
                .put("userName", id.realName).put("idnumber", id.idNumber)
                .put("buyStatus", status).put("minTerm", minTerm).put("maxTerm", maxTerm).put("payDay", backend.area(BillsArea.class).daysToFirstPayment())));
    }

    /** Adds (type 1) or removes (type 0) a favourite goods (kind 0, "itemId") or article (kind 1, "articleId"). */
    private JSONObject collect(int kind, Map<String, String> params, BackendStandIn.User user) throws JSONException {
        if (user == null) return BackendStandIn.error(2, "请先登录");
        int id = intParam(params, kind == 0 ? "itemId" : "articleId", 0);
        if (kind == 0 ? item(id) == null : article(id) == null) return BackendStandIn.error(1, kind == 0 ? "商品不存在" : "文章不存在");
        JSONObject record = favourite(user, kind, id);
        if (intParam(params, "type", 0) == 1 && record == null) {
            double collectPrice = params.containsKey("collectPrice") ? Double.parseDouble(params.get("collectPrice")) : 0;
            favourites(user).add(new JSONObject().put("id", nextRecordId++).put("type", kind).put("target", id).put("collectPrice", collectPrice));
        } else if (intParam(params, "type", 0) == 0 && record != null) {
            favourites(user).remove(record);
        }
        return BackendStandIn.ok(new JSONObject());
    }

    private JSONObject collectList(int type, BackendStandIn.User user) throws JSONException {
        if (user == null) return BackendStandIn.error(2, "请先登录");
        JSONArray list = new JSONArray();
        for (JSONObject record : favourites(user)) {
            if (record.getInt("type") != type) continue;
            if (type == 0) {
                JSONObject item = item(record.getInt("target"));
                list.put(new JSONObject().put("id", record.getInt("id")).put("itemId", String.valueOf(item.getInt("id")))
                        .put("title", item.getString("title")).put("imgUrl", item.getString("imgUrl"))
                        .put("price", item.getDouble("price")).put("oldPrice", item.getDouble("oldPrice"))
                        .put("collectPrice", record.getDouble("collectPrice")).put("runState", item.optInt("runState", 1)));
            } else {
                JSONObject article = article(record.getInt("target"));
                list.put(articleRow(article).put("id", record.getInt("id")).put("articleId", String.valueOf(article.getInt("id"))));
            }
        }
        return BackendStandIn.ok(new JSONObject().put(type == 0 ? "list" : "articles", list));
    }

    private List<JSONObject> favourites(BackendStandIn.User user) {
        if (!favourites.containsKey(user.phone)) favourites.put(user.phone, new ArrayList<JSONObject>());
        return favourites.get(user.phone);
    }

    private JSONObject favourite(BackendStandIn.User user, int kind, int id) throws JSONException {
        if (user == null) return null;
        for (JSONObject record : favourites(user)) {
            if (record.getInt("type") == kind && record.getInt("target") == id) return record;
        }
        return null;
    }

    /** Whether an item is in a category group (group given) or in the category or sub-category of that id. */
    private boolean inCategory(JSONObject item, JSONObject group, int categoryId) throws JSONException {
        JSONArray groups = catalogue.getJSONArray("categories");
        for (int i = 0; i < groups.length(); i++) {
            if (group != null && groups.getJSONObject(i) != group) continue;
            JSONArray categories = groups.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < categories.length(); j++) {
                JSONArray sons = categories.getJSONObject(j).getJSONArray("sons");
                for (int k = 0; k < sons.length(); k++) {
                    int son = sons.getJSONObject(k).getInt("id");
                    if (son == item.getInt("categoryId") && (group != null || categoryId == son
                            || categoryId == categories.getJSONObject(j).getInt("id"))) return true;
                }
            }
        }
        return false;
    }

    private JSONObject brief(JSONObject item) throws JSONException {
        return new JSONObject().put("id", item.getInt("id")).put("imgUrl", item.getString("imgUrl")).put("title", item.getString("title"))
                .put("price", item.getDouble("price")).put("oldPrice", item.getDouble("oldPrice"))
                .put("itemRate", item.getDouble("itemRate")).put("maxTerm", item.getInt("maxTerm"))
                .put("isSpringSale", item.getString("spring").isEmpty() ? 0 : 1);
    }

    private JSONObject articleRow(JSONObject article) throws JSONException {
        return new JSONObject().put("id", article.getInt("id")).put("title", article.getString("title"))
                .put("digested", article.getString("digested")).put("isTop", article.getString("isTop"))
                .put("coverUrl", article.getString("coverUrl"));
    }

    /** The monthly payment over the longest term: principal share plus the monthly rate on the price. */
    private static double monthPay(JSONObject item) throws JSONException {
        double price = item.getDouble("price");
        return Math.round((price / item.getInt("maxTerm") + price * item.getDouble("itemRate")) * 100) / 100.0;
    }

    private static long secondsToMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

    private List<JSONObject> spring(String day) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject item : items()) {
            if (day.equals(item.getString("spring"))) list.add(item);
        }
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), page * PAGE_SIZE));
    }

    private static Comparator<JSONObject> by(final String key, final boolean descending) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int order = Double.compare(a.optDouble(key), b.optDouble(key));
                return descending ? -order : order;
            }
        };
    }

    private List<JSONObject> items() throws JSONException {
        return list("items");
    }

    private List<JSONObject> articles() throws JSONException {
        return list("articles");
    }

    private List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = catalogue.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject item(int id) throws JSONException {
        for (JSONObject item : items()) {
            if (item.getInt("id") == id) return item;
        }
        return null;
    }

    private JSONObject article(int id) throws JSONException {
        for (JSONObject article : articles()) {
            if (article.getInt("id") == id) return article;
        }
        return null;
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return params.containsKey(key) ? Integer.parseInt(params.get(key).trim()) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

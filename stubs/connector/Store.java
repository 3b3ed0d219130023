// Stand-in for the store's connector module (the server the app talks to), used by the tests and
// by the README's start command. This file holds the store data and answers the data calls.
package connector;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The store's data (loaded from the data file, changed only in memory) and the data calls. */
final class Store {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter[] DAY_IN = {
            DateTimeFormatter.ofPattern("MM/dd/yyyy"), DateTimeFormatter.ofPattern("M/d/yyyy"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd")};

    final String login, passwordMd5, title;
    final int cartVersion;
    volatile String moduleVersion;
    final JsonArray stores, currencies, statuses, customers, products, orders, carts;
    final JsonObject carriers;

    private Store(JsonObject root) {
        login = str(root, "login");
        passwordMd5 = hex("MD5", str(root, "password"));
        title = str(root, "title");
        moduleVersion = str(root, "module_version");
        cartVersion = root.has("cart_version") ? root.get("cart_version").getAsInt() : 1;
        stores = arr(root, "stores");
        currencies = arr(root, "currencies");
        statuses = arr(root, "statuses");
        customers = arr(root, "customers");
        products = arr(root, "products");
        orders = arr(root, "orders");
        carts = arr(root, "carts");
        carriers = root.has("carriers") ? root.getAsJsonObject("carriers") : new JsonObject();
        LocalDate today = LocalDate.now();
        for (JsonArray all : List.of(customers, orders, carts)) {
            for (JsonObject o : list(all)) {
                fixDate(o, today);
                for (String sub : List.of("history", "tracking")) {
                    o.add(sub, arr(o, sub));
                    for (JsonObject h : list(arr(o, sub))) fixDate(h, today);
                }
            }
        }
    }

    /** Reads the data file; when the path does not exist, a copy on the class path is used. */
    static Store load(String path) throws IOException {
        Path p = Path.of(path);
        InputStream in = Files.exists(p) ? Files.newInputStream(p) : Store.class.getResourceAsStream("/connector/store.json");
        if (in == null) throw new IOException("data file not found: " + p.toAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    /** Turns "days_ago" (+ "time") into an absolute "date" (yyyy-MM-dd HH:mm:ss). */
    private static void fixDate(JsonObject o, LocalDate today) {
        LocalDateTime t = LocalDateTime.now();
        if (o.has("days_ago")) {
            LocalTime time = o.has("time") ? LocalTime.parse(str(o, "time")) : LocalTime.NOON;
            t = today.minusDays(o.get("days_ago").getAsLong()).atTime(time);
        } else if (o.has("date")) {
            String d = str(o, "date");
            t = LocalDateTime.parse(d.length() == 16 ? d + ":00" : d, TS);
        }
        o.remove("days_ago");
        o.remove("time");
        o.addProperty("date", TS.format(t));
    }

    // ---------------------------------------------------------------- small helpers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    static JsonObject find(JsonArray a, String idKey, String id) {
        for (JsonObject o : list(a)) if (id != null && str(o, idKey).equals(id.trim())) return o;
        return null;
    }

    /** A JSON object from key/value pairs: JsonElements are added as they are, numbers as numbers, the rest as text. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static LocalDateTime at(JsonObject o) {
        return LocalDateTime.parse(str(o, "date"), TS);
    }

    static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** hash = md5 or sha256 (lowercase hex) of login + md5(password). */
    boolean checkHash(String hash) {
        String in = login + passwordMd5, h = hash.trim().toLowerCase(Locale.ROOT);
        return h.equals(hex("MD5", in)) || h.equals(hex("SHA-256", in));
    }

    String storeName(String storeId) {
        return str(find(stores, "store_id", storeId), "name");
    }

    String statusName(String statusId) {
        return str(find(statuses, "st_id", statusId), "st_name");
    }

    JsonObject order(String id) {
        return find(orders, "id", id);
    }

    JsonObject customer(String id) {
        return find(customers, "id", id);
    }

    JsonObject product(String id) {
        return find(products, "id", id);
    }

    static double subtotal(JsonObject o) {
        return list(arr(o, "items")).stream().mapToDouble(i -> num(i, "qty") * num(i, "price")).sum();
    }

    static double total(JsonObject o) {
        return subtotal(o) + num(o, "shipping") + num(o, "tax") - num(o, "discount");
    }

    static int itemCount(JsonObject o) {
        return list(arr(o, "items")).stream().mapToInt(i -> (int) num(i, "qty")).sum();
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    String customerName(JsonObject o) {
        JsonObject c = customer(str(o, "customer_id"));
        if (c == null) return o.has("guest_name") ? str(o, "guest_name") : str(o, "customer_name");
        return (str(c, "firstname") + " " + str(c, "lastname")).trim();
    }

    /** The address the order uses for billing (index 0) or shipping ("shipping_address" index). */
    JsonObject address(JsonObject order, boolean shipping) {
        List<JsonObject> a = list(arr(customer(str(order, "customer_id")), "addresses"));
        if (a.isEmpty()) return new JsonObject();
        int i = shipping && order.has("shipping_address") ? order.get("shipping_address").getAsInt() : 0;
        return a.get(Math.min(i, a.size() - 1));
    }

    // ---------------------------------------------------------------- read-back for tests

    synchronized String orderStatus(String orderId) {
        JsonObject o = order(orderId);
        return o == null ? null : str(o, "status");
    }

    synchronized List<String> orderField(String orderId, String list, String field) {
        return list(arr(order(orderId), list)).stream().map(t -> str(t, field)).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- one request

    /** The context of one data call: its parameters, currency, store group and image base URL. */
    final class Call {
        final Map<String, String> p;
        final String base, storeId, sign;
        final boolean signRight;
        final double rate;

        Call(Map<String, String> params, String baseUrl) {
            p = params;
            base = baseUrl;
            String sid = param("store_id");
            storeId = sid.isEmpty() || sid.equals("-1") ? null : sid;
            JsonObject cur = find(currencies, "code", p.get("currency_code")); // not_set, base_currency, "" → base
            if (cur == null) {
                for (JsonObject c : list(currencies)) if (c.has("base") && c.get("base").getAsBoolean()) cur = c;
            }
            sign = cur == null ? "$" : str(cur, "symbol");
            signRight = cur != null && cur.has("symbol_right") && cur.get("symbol_right").getAsBoolean();
            rate = cur == null || !cur.has("rate") ? 1 : num(cur, "rate");
        }

        String money(double amount) {
            double v = amount * rate;
            String n = String.format(Locale.US, "%.2f", Math.abs(v)), minus = v < -0.004 ? "-" : "";
            return signRight ? minus + n + " " + sign : minus + sign + n;
        }

        String param(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int intParam(String k, int def) {
            try {
                return Integer.parseInt(param(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean flag(String k) {
            return param(k).equals("1");
        }

        /** A date parameter (MM/dd/yyyy); empty or unreadable means "no bound". */
        LocalDate day(String k) {
            for (DateTimeFormatter f : DAY_IN) {
                try {
                    return LocalDate.parse(param(k), f);
                } catch (Exception ignored) {
                    // try the next format
                }
            }
            return null;
        }

        boolean inRange(JsonObject o, String prefix) {
            LocalDate d = at(o).toLocalDate(), from = day(prefix + "_from"), to = day(prefix + "_to");
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        }

        boolean inStore(JsonObject o) {
            if (storeId == null) return true;
            if (o.has("stores")) return arr(o, "stores").contains(new com.google.gson.JsonPrimitive(storeId));
            return !o.has("store_id") || str(o, "store_id").equals(storeId);
        }

        /** The status ids of the "statuses" filter, or null for all. */
        Set<String> statusFilter() {
            Set<String> s = Arrays.stream(param("statuses").split("\\|")).map(String::trim)
                    .filter(x -> !x.isEmpty() && !x.equals("-1")).collect(Collectors.toSet());
            return s.isEmpty() ? null : s;
        }

        List<JsonObject> filteredOrders(String datePrefix) {
            Set<String> st = statusFilter();
            return list(orders).stream().filter(o -> inStore(o) && inRange(o, datePrefix))
                    .filter(o -> st == null || st.contains(str(o, "status"))).collect(Collectors.toList());
        }

        /** Sorts by sort_by (one of the given keys, else def), descending unless order_by=asc. */
        <T> List<T> sorted(List<T> rows, Map<String, Comparator<T>> by, String def) {
            Comparator<T> c = by.getOrDefault(param("sort_by"), by.get(def));
            List<T> r = new ArrayList<>(rows);
            r.sort(param("order_by").equalsIgnoreCase("asc") ? c : c.reversed());
            return r;
        }

        /** One page (page is 1-based, show is the page size, 25 when absent). */
        <T> List<T> page(List<T> rows) {
            int show = Math.max(1, intParam("show", 25)), from = (Math.max(1, intParam("page", 1)) - 1) * show;
            return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + show));
        }

        <T> JsonArray pageOf(List<T> rows, Function<T, JsonObject> row) {
            return array(page(rows).stream().map(row).collect(Collectors.toList()));
        }

        String image(String productId, boolean large) {
            return base + "img/" + productId + (large ? "_large" : "") + ".png";
        }

        boolean containsText(String query, String... texts) {
            return String.join(" ", texts).toLowerCase(Locale.ROOT).contains(query);
        }

        JsonObject error(String text) {
            return obj("error", text);
        }

        JsonObject success() {
            return obj("success", "true");
        }

        // ------------------------------------------------------------ rows

        JsonObject orderRow(JsonObject o) {
            String qty = String.valueOf(itemCount(o));
            return obj("id_order", str(o, "id"), "order_number", str(o, "order_number"), "customer", customerName(o),
                    "total_paid", money(total(o)), "ord_status", statusName(str(o, "status")), "status_code", str(o, "status"),
                    "date_add", str(o, "date"), "pr_qty", qty, "count_prods", qty, "store_group_name", storeName(str(o, "store_id")));
        }

        /** A product row (ProductModel shape) for a catalogue product. */
        JsonObject productRow(JsonObject pr) {
            int id = id(pr);
            JsonObject r = obj("id_product", id, "product_id", id, "name", str(pr, "name"), "model", str(pr, "model"),
                    "sku", str(pr, "sku"), "price", money(num(pr, "price")), "quantity", str(pr, "quantity"),
                    "status_code", str(pr, "status"), "status_title", str(pr, "status").equals("1") ? "Enabled" : "Disabled",
                    "stock_title", num(pr, "quantity") > 0 ? "In Stock" : "Out Of Stock", "manufacturer_name", str(pr, "manufacturer"));
            if (!flag("without_thumbnails")) {
                r.addProperty("product_image", image(String.valueOf(id), false));
                r.addProperty("thumbnail", image(String.valueOf(id), false));
            }
            return r;
        }

        /** A row for an order or cart line; orderId is set for rows of the ordered-products list. */
        JsonObject itemRow(JsonObject item, String orderId) {
            JsonObject pr = product(str(item, "product_id"));
            JsonObject r = pr != null ? productRow(pr) : obj("id_product", 0, "product_id", 0);
            if (item.has("name") || pr == null) r.addProperty("name", str(item, "name"));
            r.remove("quantity"); // stock fields belong to the catalogue, not to an order or cart line
            r.remove("stock_title");
            String price = money(num(item, "price"));
            JsonArray opts = new JsonArray();
            if (item.has("options")) {
                item.getAsJsonObject("options").entrySet().forEach(e -> opts.add(obj(e.getKey(), e.getValue().getAsString())));
            }
            for (Map.Entry<String, JsonElement> e : obj("product_quantity", str(item, "qty"), "product_price", price,
                    "price", price, "product_options", opts).entrySet()) r.add(e.getKey(), e.getValue());
            if (orderId != null) {
                r.addProperty("order_id", orderId);
                r.addProperty("id_order", Integer.parseInt(orderId));
            }
            return r;
        }

        // ------------------------------------------------------------ calls

        /** Answers one data call, or returns null when the call is unknown. */
        JsonElement run(String fn) {
            switch (fn) {
                case "get_stores": return stores.deepCopy();
                case "get_currencies":
                    return array(list(currencies).stream().map(c -> obj("code", str(c, "code"), "name", str(c, "name"))).collect(Collectors.toList()));
                case "get_orders_statuses": return statuses.deepCopy();
                case "get_store_stats": return stats();
                case "get_orders": return getOrders();
                case "get_orders_info": return orderInfo();
                case "set_order_action": return orderAction();
                case "get_customers": return getCustomers();
                case "get_customers_info": return customerInfo();
                case "search_products": return searchProducts();
                case "search_products_ordered": return orderedProducts();
                case "get_products_info": return productInfo();
                case "get_products_descr": return productDescr();
                case "get_abandoned_carts_list": return cartList();
                case "get_abandoned_cart_details": return cartDetails();
                default: return null;
            }
        }

        JsonObject stats() {
            Set<String> st = statusFilter();
            List<JsonObject> os = filteredOrders("stats");
            List<JsonObject> storeOrders = list(orders).stream().filter(this::inStore).collect(Collectors.toList());
            long newCustomers = list(customers).stream().filter(c -> inStore(c) && inRange(c, "stats")).count();
            JsonObject r = obj("count_orders", String.valueOf(os.size()), "count_customers", String.valueOf(newCustomers),
                    "total_sales", money(os.stream().mapToDouble(Store::total).sum()));
            if (flag("data_for_widget")) {
                r.addProperty("last_order_id", String.valueOf(storeOrders.stream().mapToInt(Store::id).max().orElse(0)));
                return r;
            }
            r.addProperty("count_products", String.valueOf(os.stream().mapToInt(Store::itemCount).sum()));
            r.addProperty("module_version", moduleVersion);
            JsonArray byStatus = new JsonArray();
            for (JsonObject s : list(statuses)) {
                String code = str(s, "st_id");
                List<JsonObject> of = os.stream().filter(o -> str(o, "status").equals(code)).collect(Collectors.toList());
                if (!of.isEmpty()) {
                    byStatus.add(obj("code", code, "name", str(s, "st_name"),
                            "total", money(of.stream().mapToDouble(Store::total).sum()), "count", String.valueOf(of.size())));
                }
            }
            r.add("order_status_stats", byStatus);

            // Graph: one point per day from graph_from to graph_to (open ends: first record .. today).
            LocalDate from = day("graph_from"), to = day("graph_to");
            if (from == null) {
                from = LocalDate.now();
                for (JsonObject o : storeOrders) if (at(o).toLocalDate().isBefore(from)) from = at(o).toLocalDate();
                for (JsonObject c : list(customers)) if (inStore(c) && at(c).toLocalDate().isBefore(from)) from = at(c).toLocalDate();
            }
            if (to == null) to = LocalDate.now();
            if (to.isBefore(from)) to = from;
            if (from.plusDays(3660).isBefore(to)) from = to.minusDays(3660);
            Map<LocalDate, double[]> days = new TreeMap<>(); // per day: sales, orders, new customers
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.put(d, new double[3]);
            Set<String> buyers = new HashSet<>();
            for (JsonObject o : storeOrders) {
                double[] v = days.get(at(o).toLocalDate());
                if (v == null || (st != null && !st.contains(str(o, "status")))) continue;
                v[0] += total(o);
                v[1]++;
                buyers.add(str(o, "customer_id").isEmpty() ? customerName(o) : str(o, "customer_id"));
            }
            for (JsonObject c : list(customers)) {
                double[] v = days.get(at(c).toLocalDate());
                if (v != null && inStore(c)) v[2]++;
            }
            JsonArray ordersSeries = new JsonArray(), customersSeries = new JsonArray();
            double[] sum = new double[3];
            days.forEach((d, v) -> {
                String ts = String.valueOf(d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
                for (int i = 0; i < 3; i++) sum[i] += v[i];
                ordersSeries.add(pair(ts, String.format(Locale.US, "%.2f", v[0] * rate)));
                customersSeries.add(pair(ts, String.valueOf((int) v[2])));
            });
            int n = days.size();
            JsonObject avg = obj("avg_sum_orders", money(sum[0] / n), "avg_orders", String.format(Locale.US, "%.2f", sum[1] / n),
                    "avg_customers", String.format(Locale.US, "%.2f", sum[2] / n),
                    "avg_cust_order", money(buyers.isEmpty() ? 0 : sum[0] / buyers.size()));
            r.add("data_graphs", obj("orders", ordersSeries, "customers", customersSeries, "currency_sign", sign, "average", avg));
            return r;
        }

        JsonArray pair(String a, String b) {
            JsonArray p = new JsonArray();
            p.add(a);
            p.add(b);
            return p;
        }

        JsonObject getOrders() {
            String q = param("search_order_id").toLowerCase(Locale.ROOT);
            List<JsonObject> os = filteredOrders("orders").stream().filter(o -> q.isEmpty() || str(o, "id").equals(q)
                    || containsText(q, str(o, "order_number")) || containsText(q, customerName(o))).collect(Collectors.toList());
            Map<String, Comparator<JsonObject>> by = new LinkedHashMap<>();
            by.put("id", Comparator.comparingInt(Store::id));
            by.put("name", Comparator.comparing((JsonObject o) -> customerName(o).toLowerCase(Locale.ROOT)));
            by.put("total", Comparator.comparingDouble(Store::total));
            by.put("qty", Comparator.comparingInt(Store::itemCount));
            return obj("orders", pageOf(sorted(os, by, "id"), this::orderRow), "orders_count", String.valueOf(os.size()),
                    "orders_total", money(os.stream().mapToDouble(Store::total).sum()));
        }

        JsonObject orderInfo() {
            JsonObject o = order(param("order_id"));
            if (o == null) return error("order not found");
            List<JsonObject> items = list(arr(o, "items"));
            JsonObject r = obj("o_products_count", String.valueOf(items.size()), "order_products", pageOf(items, i -> itemRow(i, null)));
            if (flag("only_items")) return r;

            JsonObject c = customer(str(o, "customer_id"));
            JsonObject info = obj("id_order", str(o, "id"), "order_number", str(o, "order_number"),
                    "status_code", str(o, "status"), "status", statusName(str(o, "status")), "customer", customerName(o),
                    "id_customer", str(o, "customer_id"), "date_add", str(o, "date"), "total_paid", money(total(o)),
                    "payment_method", str(o, "payment_method"), "shipping", str(o, "shipping_method"),
                    "store_group_name", storeName(str(o, "store_id")), "telephone", str(c, "phone"), "email", str(c, "email"),
                    "comment", str(o, "comment"));
            addAddress(info, "p_", address(o, false), str(o, "payment_method"), customerName(o));
            addAddress(info, "s_", address(o, true), str(o, "shipping_method"), customerName(o));
            info.add("admin_comments", array(list(arr(o, "history")).stream().map(h -> obj("status", statusName(str(h, "status")),
                    "order_status_id", str(h, "status"), "date_added", str(h, "date"), "notify", (int) num(h, "notify"),
                    "comment", str(h, "comment"))).collect(Collectors.toList())));
            r.add("order_info", info);

            JsonArray totals = new JsonArray();
            totals.add(obj("title", "Sub-Total", "value", money(subtotal(o))));
            totals.add(obj("title", "Shipping (" + str(o, "shipping_method") + ")", "value", money(num(o, "shipping"))));
            if (num(o, "discount") != 0) totals.add(obj("title", "Discount", "value", money(-num(o, "discount"))));
            if (num(o, "tax") != 0) totals.add(obj("title", "Tax", "value", money(num(o, "tax"))));
            r.add("order_total", totals);

            r.add("order_tracking", array(list(arr(o, "tracking")).stream().map(t -> {
                JsonObject carrier = carriers.has(str(t, "carrier")) ? carriers.getAsJsonObject(str(t, "carrier")) : null;
                return obj("track_number", str(t, "number"), "carrier_code", str(t, "carrier"),
                        "carrier_name", str(t, "title").isEmpty() ? str(carrier, "name") : str(t, "title"),
                        "track_url", str(carrier, "url").replace("{number}", str(t, "number")), "date_add", str(t, "date"));
            }).collect(Collectors.toList())));
            return r;
        }

        void addAddress(JsonObject info, String pre, JsonObject a, String method, String name) {
            for (Map.Entry<String, JsonElement> e : obj("method", method, "name", name, "company", str(a, "company"),
                    "address_1", str(a, "address1"), "address_2", str(a, "address2"), "city", str(a, "city"),
                    "postcode", str(a, "postcode"), "zone", str(a, "state"), "country", str(a, "country")).entrySet()) {
                info.add(pre + e.getKey(), e.getValue());
            }
        }

        JsonObject orderAction() {
            JsonObject o = order(param("order_id"));
            if (o == null) return error("order not found");
            String action = param("action"), number = param("tracking_number");
            JsonArray tracks = arr(o, "tracking");
            switch (action) {
                case "change_status": {
                    String st = param("new_status");
                    if (find(statuses, "st_id", st) == null) return error("unknown status: " + st);
                    // the app encodes the comment once itself
                    String comment = ConnectorServer.decode(p.getOrDefault("change_order_status_comment", ""));
                    arr(o, "history").add(obj("status", st, "date", TS.format(LocalDateTime.now()),
                            "notify", flag("notify_customer") ? 1 : 0, "comment", comment));
                    o.addProperty("status", st);
                    return success();
                }
                case "update_track_number": { // no entry id is sent: the number itself identifies the entry
                    if (number.isEmpty()) return error("tracking number is empty");
                    JsonObject t = list(tracks).stream().filter(e -> str(e, "number").equals(number)).findFirst().orElse(null);
                    if (t == null) {
                        t = obj("number", number, "date", TS.format(LocalDateTime.now()));
                        tracks.add(t);
                    }
                    if (!param("carrier_code").isEmpty()) t.addProperty("carrier", param("carrier_code"));
                    if (!param("tracking_title").isEmpty()) t.addProperty("title", param("tracking_title"));
                    return success();
                }
                case "del_track":
                    for (int i = 0; i < tracks.size(); i++) {
                        if (str(tracks.get(i).getAsJsonObject(), "number").equals(number)) {
                            tracks.remove(i);
                            return success();
                        }
                    }
                    return error("tracking number not found");
                default:
                    return error("unknown action: " + action);
            }
        }

        List<JsonObject> ordersOf(JsonObject c) {
            return list(orders).stream().filter(o -> inStore(o) && str(o, "customer_id").equals(str(c, "id")))
                    .sorted(Comparator.comparingInt(Store::id).reversed()).collect(Collectors.toList());
        }

        String fullName(JsonObject c) {
            return str(c, "firstname") + " " + str(c, "lastname");
        }

        JsonObject getCustomers() {
            String q = param("search_val").toLowerCase(Locale.ROOT);
            List<JsonObject> cs = list(customers).stream().filter(c -> inStore(c) && inRange(c, "customers"))
                    .filter(c -> !flag("cust_with_orders") || !ordersOf(c).isEmpty())
                    .filter(c -> q.isEmpty() || str(c, "id").equals(q) || containsText(q, fullName(c), str(c, "email")))
                    .collect(Collectors.toList());
            Map<String, Comparator<JsonObject>> by = new LinkedHashMap<>();
            by.put("id", Comparator.comparingInt(Store::id));
            by.put("name", Comparator.comparing((JsonObject c) -> fullName(c).toLowerCase(Locale.ROOT)));
            by.put("qty", Comparator.comparingInt(c -> ordersOf(c).size()));
            return obj("customers", pageOf(sorted(cs, by, "id"), c -> obj("id_customer", str(c, "id"), "entity_id", str(c, "id"),
                    "firstname", str(c, "firstname"), "lastname", str(c, "lastname"), "email", str(c, "email"),
                    "date_add", str(c, "date"), "total_orders", String.valueOf(ordersOf(c).size()))),
                    "customers_count", String.valueOf(cs.size()));
        }

        JsonObject customerInfo() {
            JsonObject c = customer(param("user_id"));
            if (c == null) return error("customer not found");
            List<JsonObject> os = ordersOf(c);
            JsonObject r = obj("c_orders_count", String.valueOf(os.size()), "customer_orders", pageOf(os, this::orderRow));
            if (flag("only_items")) return r;
            r.addProperty("sum_ords", money(os.stream().mapToDouble(Store::total).sum()));
            List<JsonObject> addresses = list(arr(c, "addresses"));
            JsonObject u = obj("firstname", str(c, "firstname"), "lastname", str(c, "lastname"), "email", str(c, "email"),
                    "phone", str(c, "phone"), "date_add", str(c, "date"));
            if (!addresses.isEmpty()) {
                JsonObject a = addresses.get(0), s = addresses.get(addresses.size() - 1);
                u.add("billing_info", obj("b_firstname", str(c, "firstname"), "b_lastname", str(c, "lastname"),
                        "b_company", str(a, "company"), "b_address_1", str(a, "address1"), "b_address_2", str(a, "address2"),
                        "b_city", str(a, "city"), "b_postcode", str(a, "postcode"), "b_state", str(a, "state"),
                        "b_country", str(a, "country"), "b_phone", str(a, "phone"), "b_email", str(c, "email")));
                u.add("shipping_info", obj("s_firstname", str(c, "firstname"), "s_lastname", str(c, "lastname"),
                        "s_company", str(s, "company"), "s_address_1", str(s, "address1"), "s_address_2", str(s, "address2"),
                        "s_city", str(s, "city"), "s_postcode", str(s, "postcode"), "s_state", str(s, "state"),
                        "s_country", str(s, "country")));
            }
            r.add("user_info", u);
            r.add("addresses", array(addresses.stream().map(a -> {
                JsonObject e = obj("first_name", str(c, "firstname"), "last_name", str(c, "lastname"), "other", "");
                for (String k : List.of("alias", "company", "address1", "address2", "postcode", "city", "state", "country", "phone", "phone_mobile")) {
                    e.addProperty(k, str(a, k));
                }
                return e;
            }).collect(Collectors.toList())));
            return r;
        }

        int totalOrdered(String productId) {
            return list(orders).stream().filter(this::inStore).flatMap(o -> list(arr(o, "items")).stream())
                    .filter(i -> str(i, "product_id").equals(productId)).mapToInt(i -> (int) num(i, "qty")).sum();
        }

        JsonObject productList(List<JsonObject> rows) {
            return obj("products", pageOf(rows, x -> x), "products_count", String.valueOf(rows.size()));
        }

        JsonObject searchProducts() {
            String q = param("val").toLowerCase(Locale.ROOT);
            List<String> in = param("params").isEmpty() ? List.of("pr_id", "pr_sku", "pr_name") : Arrays.asList(param("params").split("\\|"));
            List<JsonObject> ps = list(products).stream().filter(this::inStore).filter(pr -> q.isEmpty()
                    || (in.contains("pr_id") && str(pr, "id").equals(q))
                    || (in.contains("pr_sku") && containsText(q, str(pr, "sku")))
                    || (in.contains("pr_name") && containsText(q, str(pr, "name")))).collect(Collectors.toList());
            Map<String, Comparator<JsonObject>> by = new LinkedHashMap<>();
            by.put("id", Comparator.comparingInt(Store::id));
            by.put("name", Comparator.comparing((JsonObject pr) -> str(pr, "name").toLowerCase(Locale.ROOT)));
            by.put("qty", Comparator.comparingDouble(pr -> num(pr, "quantity")));
            by.put("price", Comparator.comparingDouble(pr -> num(pr, "price")));
            by.put("status", Comparator.comparing((JsonObject pr) -> str(pr, "status")));
            by.put("total", Comparator.comparingInt(pr -> totalOrdered(str(pr, "id"))));
            return productList(sorted(ps, by, "id").stream().map(this::productRow).collect(Collectors.toList()));
        }

        /** Ordered products: one row per order line, or per product with group_by_product_id=1 (quantity and sales summed). */
        JsonObject orderedProducts() {
            String q = param("val").toLowerCase(Locale.ROOT);
            boolean group = flag("group_by_product_id");
            List<JsonObject> rows = new ArrayList<>();
            Map<String, JsonObject> grouped = new LinkedHashMap<>();
            for (JsonObject o : filteredOrders("products")) {
                for (JsonObject i : list(arr(o, "items"))) {
                    JsonObject row = itemRow(i, group ? null : str(o, "id"));
                    if (!q.isEmpty() && !str(i, "product_id").equals(q) && !containsText(q, str(row, "name"), str(row, "sku"))) continue;
                    JsonObject g = group ? grouped.computeIfAbsent(str(i, "product_id"), k -> row) : row;
                    g.addProperty("_qty", (g == row ? 0 : num(g, "_qty")) + num(i, "qty"));
                    g.addProperty("_total", (g == row ? 0 : num(g, "_total")) + num(i, "qty") * num(i, "price"));
                    if (g == row) rows.add(row);
                }
            }
            for (JsonObject g : group ? rows : List.<JsonObject>of()) {
                g.remove("product_options");
                g.addProperty("product_quantity", String.valueOf((int) num(g, "_qty")));
                g.addProperty("product_price", money(num(g, "_total")));
                g.addProperty("price", money(num(g, "_total")));
            }
            Map<String, Comparator<JsonObject>> by = new LinkedHashMap<>();
            by.put("id", Comparator.comparingDouble((JsonObject r) -> num(r, "id_order")).thenComparingDouble(r -> num(r, "id_product")));
            by.put("name", Comparator.comparing((JsonObject r) -> str(r, "name").toLowerCase(Locale.ROOT)));
            by.put("qty", Comparator.comparingDouble(r -> num(r, "_qty")));
            by.put("total", Comparator.comparingDouble(r -> num(r, "_total")));
            by.put("price", by.get("total"));
            List<JsonObject> out = sorted(rows, by, "id");
            out.forEach(r -> {
                r.remove("_qty");
                r.remove("_total");
            });
            return productList(out);
        }

        JsonObject productInfo() {
            JsonObject pr = product(param("product_id"));
            if (pr == null) return error("product not found");
            String id = str(pr, "id");
            String shops = list(stores).stream().filter(carries(pr)).map(s -> str(s, "name")).collect(Collectors.joining(", "));
            return obj("name", str(pr, "name"), "images", array(List.of(obj("small", image(id, false), "large", image(id, true)))),
                    "store_group_name", shops, "model", str(pr, "model"), "sku", str(pr, "sku"),
                    "manufacturer_name", str(pr, "manufacturer"), "price", money(num(pr, "price")), "quantity", str(pr, "quantity"),
                    "status_code", str(pr, "status"), "status_title", str(pr, "status").equals("1") ? "Enabled" : "Disabled",
                    "stock_title", num(pr, "quantity") > 0 ? "In Stock" : "Out Of Stock", "total_ordered", String.valueOf(totalOrdered(id)));
        }

        java.util.function.Predicate<JsonObject> carries(JsonObject pr) {
            return s -> !pr.has("stores") || arr(pr, "stores").contains(s.get("store_id"));
        }

        JsonObject productDescr() {
            JsonObject pr = product(param("product_id"));
            if (pr == null) return error("product not found");
            // The app runs the text through Html.fromHtml before showing it as HTML, so the markup is sent entity-escaped.
            return obj("short_descr", escape(str(pr, "short_descr")), "descr", escape(str(pr, "descr")));
        }

        String escape(String html) {
            return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        String cartEmail(JsonObject cart) {
            JsonObject c = customer(str(cart, "customer_id"));
            return c == null ? str(cart, "guest_email") : str(c, "email");
        }

        JsonObject cartList() {
            String q = param("search_carts").toLowerCase(Locale.ROOT);
            List<JsonObject> cs = list(carts).stream().filter(c -> inStore(c) && inRange(c, "carts"))
                    .filter(c -> q.isEmpty() || str(c, "id").equals(q) || containsText(q, customerName(c), cartEmail(c)))
                    .collect(Collectors.toList());
            Map<String, Comparator<JsonObject>> by = new LinkedHashMap<>();
            by.put("id", Comparator.comparingInt(Store::id));
            by.put("name", Comparator.comparing((JsonObject c) -> customerName(c).toLowerCase(Locale.ROOT)));
            by.put("total", Comparator.comparingDouble(Store::subtotal));
            by.put("qty", Comparator.comparingInt(Store::itemCount));
            return obj("abandoned_carts", pageOf(sorted(cs, by, "id"), c -> obj("id_cart", str(c, "id"), "customer", customerName(c),
                    "date_add", str(c, "date"), "cart_total", money(subtotal(c)), "cart_count_products", String.valueOf(itemCount(c)),
                    "shop_name", storeName(str(c, "store_id")), "store_group_name", storeName(str(c, "store_id")))),
                    "abandoned_carts_count", String.valueOf(cs.size()),
                    "abandoned_carts_total", money(cs.stream().mapToDouble(Store::subtotal).sum()));
        }

        JsonObject cartDetails() {
            JsonObject cart = find(carts, "id", param("cart_id"));
            if (cart == null) return error("cart not found");
            List<JsonObject> items = list(arr(cart, "items"));
            JsonObject c = customer(str(cart, "customer_id"));
            JsonObject info = obj("date_add", str(cart, "date"), "cart_total", money(subtotal(cart)), "customer", customerName(cart),
                    "store_group_name", storeName(str(cart, "store_id")), "account_registered", c != null ? "Yes" : "No",
                    "email", cartEmail(cart), "phone", c == null ? str(cart, "guest_phone") : str(c, "phone"));
            return obj("cart_products_count", String.valueOf(items.size()), "cart_products", pageOf(items, i -> itemRow(i, null)),
                    "cart_info", info);
        }

        /** The order as PDF lines, or null when there is no such order. */
        List<OrderPdf.Line> pdfLines() {
            JsonObject o = order(param("order_id"));
            if (o == null) return null;
            JsonObject c = customer(str(o, "customer_id"));
            List<OrderPdf.Line> l = new ArrayList<>();
            Function<String, OrderPdf.Line> plain = t -> new OrderPdf.Line(t, false);
            l.add(new OrderPdf.Line(title + " - " + storeName(str(o, "store_id")), true));
            l.add(new OrderPdf.Line("Order #" + str(o, "order_number") + " (order id " + str(o, "id") + ")", true));
            l.add(plain.apply("Date: " + str(o, "date")));
            l.add(plain.apply("Status: " + statusName(str(o, "status"))));
            l.add(plain.apply("Customer: " + customerName(o) + "  " + str(c, "email") + "  " + str(c, "phone")));
            l.add(plain.apply("Payment method: " + str(o, "payment_method")));
            l.add(plain.apply("Shipping method: " + str(o, "shipping_method")));
            for (boolean ship : new boolean[]{false, true}) {
                JsonObject a = address(o, ship);
                l.add(plain.apply((ship ? "Ship to: " : "Bill to: ") + List.of("company", "address1", "address2", "city", "postcode", "state", "country")
                        .stream().map(k -> str(a, k)).filter(s -> !s.isEmpty()).collect(Collectors.joining(", "))));
            }
            l.add(plain.apply(""));
            l.add(new OrderPdf.Line("Items", true));
            for (JsonObject i : list(arr(o, "items"))) {
                JsonObject pr = product(str(i, "product_id"));
                String opts = i.has("options") ? " " + i.getAsJsonObject("options").entrySet().stream()
                        .map(e -> e.getKey() + ": " + e.getValue().getAsString()).collect(Collectors.joining(", ", "[", "]")) : "";
                l.add(plain.apply(str(i, "qty") + " x " + (i.has("name") ? str(i, "name") : str(pr, "name")) + " (" + str(pr, "sku") + ")"
                        + opts + "  @ " + money(num(i, "price")) + " = " + money(num(i, "qty") * num(i, "price"))));
            }
            l.add(plain.apply(""));
            l.add(plain.apply("Sub-Total: " + money(subtotal(o))));
            l.add(plain.apply("Shipping: " + money(num(o, "shipping"))));
            if (num(o, "discount") != 0) l.add(plain.apply("Discount: " + money(-num(o, "discount"))));
            l.add(plain.apply("Tax: " + money(num(o, "tax"))));
            l.add(new OrderPdf.Line("Total: " + money(total(o)), true));
            if (!str(o, "comment").isEmpty()) l.add(plain.apply("Comment: " + str(o, "comment")));
            return l;
        }
    }
}

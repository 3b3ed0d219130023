package com.ixvizo.newdesignassistant.orders;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in's data with 24 more orders (ids 101..124), the last of them with 30 items, so the
 * list and the products tab have more than one page of 25.
 */
final class BigStore {
    private BigStore() {
    }

    static String path() throws Exception {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/connector/store.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray orders = root.getAsJsonArray("orders");
        JsonObject model = orders.get(1).getAsJsonObject();
        for (int id = 101; id <= 124; id++) {
            JsonObject order = model.deepCopy();
            order.addProperty("id", id);
            order.addProperty("order_number", String.valueOf(1000 + id));
            orders.add(order);
        }
        JsonArray items = new JsonArray();
        for (int i = 0; i < 30; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("product_id", 1 + i % 6);
            item.addProperty("qty", 1);
            item.addProperty("price", 10 + i);
            items.add(item);
        }
        orders.get(orders.size() - 1).getAsJsonObject().add("items", items);
        File file = File.createTempFile("store", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}

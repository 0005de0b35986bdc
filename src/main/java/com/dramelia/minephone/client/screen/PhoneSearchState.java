package com.dramelia.minephone.client.screen;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PhoneSearchState {
    public record Result(int page, int slot, int count, String material, String name, String enchants, String lore) {}

    private static int nextId = 1;
    private static int currentId;
    private static String query = "";
    private static boolean loading;
    private static long startedAt;
    private static long finishedAt;
    private static String[] chunks;
    private static final Map<Integer, String> received = new HashMap<>();
    private static int chunkCount;
    private static List<Result> results = new ArrayList<>();

    public static final String MARKER = "\u0002MPF1|";

    private PhoneSearchState() {}

    public static int begin(String value) {
        currentId = nextId++;
        query = value == null ? "" : value;
        loading = true;
        startedAt = System.currentTimeMillis();
        finishedAt = 0L;
        chunks = null;
        chunkCount = 0;
        results = new ArrayList<>();
        return currentId;
    }

    public static String query() {
        return query;
    }

    public static boolean loading() {
        return loading;
    }

    public static boolean expireIfStuck(long timeoutMs) {
        if (!loading || startedAt <= 0L) return false;
        if (System.currentTimeMillis() - startedAt <= timeoutMs) return false;
        loading = false;
        finishedAt = startedAt;
        chunks = null;
        chunkCount = 0;
        results = new ArrayList<>();
        return true;
    }

    public static long startedAt() {
        return startedAt;
    }

    public static long finishedAt() {
        return finishedAt;
    }

    public static List<Result> results() {
        return results;
    }

    public static int count() {
        return results.size();
    }

    public static void reset() {
        currentId = 0;
        query = "";
        loading = false;
        finishedAt = 0L;
        chunks = null;
        chunkCount = 0;
        results = new ArrayList<>();
    }

    public static boolean handle(String raw) {
        if (raw == null || !raw.startsWith(MARKER)) return false;
        String body = raw.substring(MARKER.length());
        String[] parts = body.split("\\|", 4);
        if (parts.length < 4) return true;
        try {
            int id = Integer.parseInt(parts[0]);
            int index = Integer.parseInt(parts[1]);
            int total = Integer.parseInt(parts[2]);
            receive(id, index, total, parts[3]);
        } catch (NumberFormatException ignored) {}
        return true;
    }

    public static void receive(int id, int index, int total, String data) {
        if (id != currentId || total <= 0) return;
        if (chunkCount != total) {
            received.clear();
            chunks = null;
            chunkCount = total;
        }
        if (index < 0 || index >= total) return;
        received.put(index, data == null ? "" : data);
        if (received.size() < total) return;
        chunks = new String[total];
        for (int i = 0; i < total; i++) {
            String chunk = received.get(i);
            if (chunk == null) return;
            chunks[i] = chunk;
        }
        StringBuilder builder = new StringBuilder();
        for (String chunk : chunks) builder.append(chunk);
        results = parse(builder.toString());
        loading = false;
        finishedAt = System.currentTimeMillis();
    }

    private static List<Result> parse(String payload) {
        List<Result> parsed = new ArrayList<>();
        if (payload == null || payload.isEmpty()) return parsed;
        for (String row : payload.split(";")) {
            if (row.isEmpty()) continue;
            String[] parts = row.split(":", 7);
            if (parts.length < 5) continue;
            try {
                int page = Integer.parseInt(parts[0]);
                int slot = Integer.parseInt(parts[1]);
                int count = Integer.parseInt(parts[2]);
                String material = parts[3];
                String name = new String(Base64.getUrlDecoder().decode(parts[4]), StandardCharsets.UTF_8);
                String enchants = parts.length > 5 ? parts[5] : "";
                String lore = "";
                if (parts.length > 6 && !parts[6].isEmpty()) {
                    lore = new String(Base64.getUrlDecoder().decode(parts[6]), StandardCharsets.UTF_8);
                }
                parsed.add(new Result(page, slot, count, material, name, enchants, lore));
            } catch (RuntimeException ignored) {}
        }
        return parsed;
    }
}

package com.dramelia.minephone.client.screen;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Historias en caché, estilo Instagram:
 * <ul>
 *   <li><b>Bandeja</b>: una burbuja por autor con sus historias.</li>
 *   <li><b>Feed</b>: el timeline paginado.</li>
 * </ul>
 *
 * <p>La caché es de SESIÓN y mantiene el scroll del feed y la bandeja.
 * Se limpia sola tras {@link #SESSION_MS} sin tocar o a mano con
 * {@link #clear()}; en cada limpieza se liberan los héroes cargados.
 */
public final class PhoneStoriesCache {

    /** Sin tocar la caché más de esto, al reabrir se olvida todo. */
    private static final long SESSION_MS = 90_000L;

    public record Story(String id, String ownerId, String ownerName,
                        String attachmentId, String caption, long createdAt,
                        int likes, int comments, boolean liked) {
        public Story withLike(boolean liked, int likes) {
            return new Story(id, ownerId, ownerName, attachmentId, caption, createdAt, likes, comments, liked);
        }

        public Story withComments(int comments) {
            return new Story(id, ownerId, ownerName, attachmentId, caption, createdAt, likes, comments, liked);
        }
    }

    /** Historias de un autor (la bandeja tiene una burbuja por grupo). */
    public record Group(String ownerId, String ownerName, List<String> ids) {
        public String newest() {
            return ids.isEmpty() ? "" : ids.get(0);
        }
    }

    private static final DateTimeFormatter OLD_DATE = DateTimeFormatter.ofPattern("dd/MM/yy");

    private static final LinkedHashMap<String, Story> STORIES = new LinkedHashMap<>();
    private static final List<String> ORDER = new ArrayList<>(); // feed: más nuevas primero
    private static int page;
    private static boolean hasMore;
    private static long lastTouch;

    // Estado visual conservado durante la sesión.
    private static double feedScroll;
    private static double feedTarget;
    private static double trayScroll;
    private static double trayTarget;
    private static String commentsFor;

    // Pedido de más historias en vuelo (anti-spam).
    private static long loadingMoreAt;

    private PhoneStoriesCache() {
    }

    /**
     * Llamar al abrir las historias. Si la caché quedó vieja, se olvida todo.
     */
    public static synchronized void beginSession() {
        long now = System.currentTimeMillis();
        if (!ORDER.isEmpty() && now - lastTouch > SESSION_MS) {
            clear();
        }
        lastTouch = now;
    }

    public static synchronized void clear() {
        releaseAll();
        STORIES.clear();
        ORDER.clear();
        page = 0;
        hasMore = false;
        feedScroll = 0;
        feedTarget = 0;
        trayScroll = 0;
        trayTarget = 0;
        commentsFor = null;
        loadingMoreAt = 0L;
    }

    /**
     * Aplica una página llegada del servidor. Las historias de la página 0
     * pasan al frente del feed; las de páginas siguientes se agregan al
     * final si aún no estaban.
     */
    public static synchronized void applyPage(int pageNumber, boolean append,
                                              boolean hasMore, List<Story> loaded) {
        List<Story> stories = loaded == null ? List.of() : loaded;
        List<String> incoming = new ArrayList<>(stories.size());
        for (Story story : stories) {
            incoming.add(story.id());
        }
        if (pageNumber == 0) {
            // Página 0: las recién llegadas pasan al frente.
            ORDER.removeAll(incoming);
            ORDER.addAll(0, incoming);
        } else {
            for (String id : incoming) {
                if (!STORIES.containsKey(id) && !ORDER.contains(id)) {
                    ORDER.add(id); // scroll infinito: más historias hacia atrás
                }
            }
        }
        for (Story story : stories) {
            STORIES.put(story.id(), story);
        }
        page = Math.max(page, pageNumber);
        if (pageNumber == 0) {
            if (page == 0) {
                PhoneStoriesCache.hasMore = hasMore;
            }
        } else {
            PhoneStoriesCache.hasMore = hasMore;
        }
        loadingMoreAt = 0L;
        lastTouch = System.currentTimeMillis();
    }

    /** Feed en el orden del timeline. */
    public static synchronized List<Story> ordered() {
        List<Story> result = new ArrayList<>(ORDER.size());
        for (String id : ORDER) {
            Story story = STORIES.get(id);
            if (story != null) {
                result.add(story);
            }
        }
        return result;
    }

    public static synchronized Story byId(String id) {
        return id == null ? null : STORIES.get(id);
    }

    public static synchronized boolean isEmpty() {
        return ORDER.isEmpty();
    }

    public static synchronized int page() {
        return page;
    }

    public static synchronized boolean hasMore() {
        return hasMore;
    }

    /** Quita del caché una historia borrada. */
    public static synchronized void remove(String id) {
        if (id == null) {
            return;
        }
        STORIES.remove(id);
        ORDER.remove(id);
        lastTouch = System.currentTimeMillis();
    }

    public static synchronized void setLiked(String id, boolean liked, int likes) {
        Story story = STORIES.get(id);
        if (story != null) {
            STORIES.put(id, story.withLike(liked, Math.max(0, likes)));
        }
    }

    public static synchronized void setComments(String id, int comments) {
        Story story = STORIES.get(id);
        if (story != null) {
            STORIES.put(id, story.withComments(Math.max(0, comments)));
        }
    }

    /**
     * Bandeja: una burbuja por autor con todas sus historias cargadas,
     * en el orden del feed.
     */
    public static synchronized List<Group> groups() {
        Map<String, List<String>> grouped = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (String id : ORDER) {
            Story story = STORIES.get(id);
            if (story == null) {
                continue;
            }
            grouped.computeIfAbsent(story.ownerId(), k -> new ArrayList<>()).add(id);
            names.putIfAbsent(story.ownerId(), story.ownerName());
        }
        List<Group> result = new ArrayList<>(grouped.size());
        for (var entry : grouped.entrySet()) {
            result.add(new Group(entry.getKey(), names.get(entry.getKey()), List.copyOf(entry.getValue())));
        }
        return result;
    }

    public static synchronized Group groupOf(String storyId) {
        for (Group group : groups()) {
            if (group.ids().contains(storyId)) {
                return group;
            }
        }
        return null;
    }

    /** Siguiente historia del MISMO autor. */
    public static synchronized String nextId(String storyId) {
        return neighbour(storyId, 1);
    }

    public static synchronized String previousId(String storyId) {
        return neighbour(storyId, -1);
    }

    private static String neighbour(String storyId, int direction) {
        Group group = groupOf(storyId);
        if (group == null) {
            return null;
        }
        int index = group.ids().indexOf(storyId);
        if (index < 0) {
            return null;
        }
        int target = index + direction;
        if (target < 0 || target >= group.ids().size()) {
            return null;
        }
        return group.ids().get(target);
    }

    public static synchronized void requestComments(String storyId) {
        commentsFor = storyId;
    }

    public static synchronized boolean consumeCommentsRequest(String storyId) {
        if (commentsFor != null && commentsFor.equals(storyId)) {
            commentsFor = null;
            return true;
        }
        return false;
    }

    /** Un pedido de más historias en vuelo (anti-spam), 8s de tolerancia. */
    public static synchronized void markLoadingMore() {
        loadingMoreAt = System.currentTimeMillis();
    }

    public static synchronized boolean isLoadingMore() {
        return loadingMoreAt > 0L && System.currentTimeMillis() - loadingMoreAt < 8000L;
    }

    // Scroll del feed y la bandeja.
    public static synchronized double feedScroll() {
        return feedScroll;
    }

    public static synchronized double feedTarget() {
        return feedTarget;
    }

    public static synchronized void setFeedScroll(double scroll, double target) {
        feedScroll = scroll;
        feedTarget = target;
        lastTouch = System.currentTimeMillis();
    }

    public static synchronized double trayScroll() {
        return trayScroll;
    }

    public static synchronized double trayTarget() {
        return trayTarget;
    }

    public static synchronized void setTrayScroll(double scroll, double target) {
        trayScroll = scroll;
        trayTarget = target;
    }

    public static synchronized void touch() {
        lastTouch = System.currentTimeMillis();
    }

    /**
     * Actualizaciones de like/comentarios. Devuelve si consumió el texto.
     */
    public static boolean handle(String text) {
        if (text == null) {
            return false;
        }
        if (text.startsWith("\u0002MPL1|")) {
            String[] parts = text.substring("\u0002MPL1|".length()).split("\\|");
            if (parts.length >= 3) {
                setLiked(parts[0], "true".equalsIgnoreCase(parts[1]), parseInt(parts[2]));
            }
            return true;
        }
        if (text.startsWith("\u0002MPC1|")) {
            String[] parts = text.substring("\u0002MPC1|".length()).split("\\|");
            if (parts.length >= 2) {
                setComments(parts[0], parseInt(parts[1]));
            }
            return true;
        }
        return false;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /** Tiempo relativo estilo Instagram ("ahora", "hace 5 min", "ayer", fecha). */
    public static String ago(long createdAt) {
        if (createdAt <= 0L) {
            return "";
        }
        long diff = Math.max(0L, System.currentTimeMillis() - createdAt);
        if (diff < 60_000L) {
            return "ahora";
        }
        long minutes = diff / 60_000L;
        if (minutes < 60L) {
            return "hace " + minutes + " min";
        }
        long hours = minutes / 60L;
        if (hours < 24L) {
            return "hace " + hours + " h";
        }
        if (hours < 48L) {
            return "ayer";
        }
        long days = hours / 24L;
        if (days < 7L) {
            return "hace " + days + " d";
        }
        return OLD_DATE.format(Instant.ofEpochMilli(createdAt)
                .atZone(ZoneId.systemDefault()));
    }

    public static Set<String> loadedIds() {
        synchronized (PhoneStoriesCache.class) {
            return new LinkedHashSet<>(ORDER);
        }
    }

    private static void releaseAll() {
        PhoneAttachments.releaseHeroes();
    }
}

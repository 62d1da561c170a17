// Stand-in for the news backend (the server side of the news feed, not in the tree): it takes each
// request the app writes under queue/... in the Firebase Realtime Database, writes the nodes the
// app reads (usersNews, usersComments, allQuestionnaire, searchResults, unreadNews), clears the
// request's pending copy or marks it failed, and removes the request. It keeps no state of its own.
package stubs.newsbackend;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Every user under "users" reads every post. A post's likes, dislikes and the user's vote are the
 * flags isLiked, isDisLiked and answerSelected of each reader's copy; the counts are counted over
 * the copies. The author, or a user whose NEWS_POST (NEWS_COMMENT for comments) permission is ADMIN
 * (0), may change or delete a post (comment). Tags and tagged users are found in the text: "#value"
 * of lookups/newsTags and "@fullName" of users. Requests are taken one at a time, in the order they
 * arrive, each against the data as it is after the one before.
 */
public class NewsBackend {
    private static final String[] QUEUES = {"queue/news/create", "queue/news/update", "queue/news/delete",
            "queue/news/toggleLike", "queue/news/toggleDisLike", "queue/quest/vote", "queue/makeRead/news",
            "queue/search/news", "queue/comments/create", "queue/comments/update", "queue/comments/delete",
            "queue/comments/toggleLike", "queue/comments/toggleDisLike"};
    private static final String[] POST_FIELDS = {"dlm", "attachments", "dateActionQuest", "orgLevels", "activityTypes",
            "priority"};
    private static final String[] COMMENT_FIELDS = {"date", "dlm", "attachments"};

    private final DatabaseReference mRoot;
    private final Map<String, ChildEventListener> mListeners = new HashMap<>();
    private final LinkedList<String> mRequests = new LinkedList<>();
    private boolean mBusy;

    public NewsBackend(DatabaseReference root) {
        mRoot = root;
    }

    public void start() {
        for (final String queue : QUEUES) {
            ChildEventListener listener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot request, String previousChildName) {
                    mRequests.add(queue + "/" + request.getKey());
                    next();
                }

                @Override
                public void onChildChanged(DataSnapshot request, String previousChildName) {
                }

                @Override
                public void onChildRemoved(DataSnapshot request) {
                }

                @Override
                public void onChildMoved(DataSnapshot request, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            mListeners.put(queue, listener);
            mRoot.child(queue).addChildEventListener(listener);
        }
    }

    public void stop() {
        for (Map.Entry<String, ChildEventListener> listener : mListeners.entrySet()) {
            mRoot.child(listener.getKey()).removeEventListener(listener.getValue());
        }
        mListeners.clear();
        mRequests.clear();
    }

    /**
     * Reads the whole tree for the next request; its writes are made before the next read.
     */
    private void next() {
        if (mBusy || mRequests.isEmpty()) {
            return;
        }
        mBusy = true;
        mRoot.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot tree) {
                String path = mRequests.poll();
                if (path != null) {
                    Map<String, Object> updates = new LinkedHashMap<>();
                    try {
                        process(path.substring(0, path.lastIndexOf('/')), tree, tree.child(path), updates);
                    } catch (RuntimeException malformed) {
                        updates.clear();
                    }
                    updates.put(path, null);
                    mRoot.updateChildren(updates);
                }
                mBusy = false;
                next();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mBusy = false;
            }
        });
    }

    private void process(String queue, DataSnapshot tree, DataSnapshot request, Map<String, Object> updates) {
        if (request.getValue() == null) {
            return;
        }
        String userId = text(request, "userId");
        String key = request.getKey();
        switch (queue) {
            case "queue/news/create":
                createPost(tree, request, userId, key, updates);
                break;
            case "queue/news/update":
                updatePost(tree, request, userId, key, updates);
                break;
            case "queue/news/delete":
                deletePost(tree, userId, text(request, "key"), updates);
                break;
            case "queue/news/toggleLike":
            case "queue/news/toggleDisLike":
                key = text(request, "key");
                Map<String, Map<String, Object>> posts = copies(tree, "usersNews", key);
                if (toggle(posts, userId, queue.endsWith("toggleLike") ? "isLiked" : "isDisLiked")) {
                    for (Map.Entry<String, Map<String, Object>> post : posts.entrySet()) {
                        putPost(tree, post.getKey(), key, post.getValue(), updates);
                    }
                }
                break;
            case "queue/quest/vote":
                vote(tree, userId, text(request, "newKey"), text(request, "answerKey"), updates);
                break;
            case "queue/makeRead/news":
                updates.put("unreadNews/" + userId, null);
                break;
            case "queue/search/news":
                String searchKey = text(request, "searchKey");
                Map<String, Object> result = new HashMap<>();
                for (DataSnapshot post : tree.child("usersNews/" + userId).getChildren()) {
                    if (matches(searchKey, post.getKey(), map(post))) {
                        result.put(post.getKey(), map(post));
                    }
                }
                updates.put("searchResults/" + userId + "/" + searchKey + "/result", result);
                break;
            case "queue/comments/create":
            case "queue/comments/update":
                saveComment(tree, request, userId, text(request, "postId"), key, queue.endsWith("create"), updates);
                break;
            case "queue/comments/delete":
                deleteComment(tree, userId, text(request, "postId"), text(request, "key"), updates);
                break;
            default:
                String postId = text(request, "postId");
                key = text(request, "key");
                Map<String, Map<String, Object>> comments = copies(tree, "usersComments", postId + "/" + key);
                if (toggle(comments, userId, queue.endsWith("toggleLike") ? "isLiked" : "isDisLiked")) {
                    for (Map.Entry<String, Map<String, Object>> comment : comments.entrySet()) {
                        updates.put("usersComments/" + comment.getKey() + "/" + postId + "/" + key, comment.getValue());
                    }
                }
                break;
        }
    }

    private void createPost(DataSnapshot tree, DataSnapshot request, String author, String key,
                            Map<String, Object> updates) {
        String pending = "pendingNews/" + author + "/" + key;
        String description = text(request, "description");
        if (!tree.child("users").hasChild(author)) {
            fail(tree, pending, "Unknown author", updates);
            return;
        }
        if ((description == null || description.trim().isEmpty()) && !request.hasChild("attachments")) {
            fail(tree, pending, "A post needs a text or a photo", updates);
            return;
        }
        Map<String, Object> post = new HashMap<>();
        for (String field : POST_FIELDS) {
            post.put(field, request.child(field).getValue());
        }
        post.put("type", text(request, "type"));
        post.put("authorId", author);
        post.put("likesCount", 0);
        post.put("disLikesCount", 0);
        post.put("commentsCount", 0);
        post.put("isLiked", false);
        post.put("isDisLiked", false);
        describe(tree, post, description);
        if ("quest".equals(post.get("type"))) {
            for (DataSnapshot answer : request.child("answers").getChildren()) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("voteCount", 0);
                describe(tree, entry, text(answer, "description"));
                updates.put("allQuestionnaire/" + key + "/" + mRoot.push().getKey(), entry);
            }
        }
        Set<String> readers = new LinkedHashSet<>();
        readers.add(author);
        for (DataSnapshot user : tree.child("users").getChildren()) {
            readers.add(user.getKey());
        }
        for (String reader : readers) {
            putPost(tree, reader, key, new HashMap<>(post), updates);
            if (!reader.equals(author)) {
                updates.put("unreadNews/" + reader + "/" + key, true);
            }
        }
        updates.put(pending, null);
    }

    private void updatePost(DataSnapshot tree, DataSnapshot request, String userId, String key,
                            Map<String, Object> updates) {
        String pending = "pendingNews/" + userId + "/" + key;
        if (!mayChange(tree, userId, tree.child("usersNews/" + userId + "/" + key), "NEWS_POST")) {
            fail(tree, pending, "The post cannot be changed", updates);
            return;
        }
        for (Map.Entry<String, Map<String, Object>> post : copies(tree, "usersNews", key).entrySet()) {
            for (String field : POST_FIELDS) {
                post.getValue().put(field, request.child(field).getValue());
            }
            describe(tree, post.getValue(), text(request, "description"));
            putPost(tree, post.getKey(), key, post.getValue(), updates);
        }
        updates.put(pending, null);
    }

    private void deletePost(DataSnapshot tree, String userId, String key, Map<String, Object> updates) {
        if (mayChange(tree, userId, tree.child("usersNews/" + userId + "/" + key), "NEWS_POST")) {
            for (String reader : copies(tree, "usersNews", key).keySet()) {
                putPost(tree, reader, key, null, updates);
                updates.put("unreadNews/" + reader + "/" + key, null);
                updates.put("usersComments/" + reader + "/" + key, null);
            }
            updates.put("allQuestionnaire/" + key, null);
        }
        updates.put("pendingNews/" + userId + "/" + key, null);
    }

    /**
     * Moves the user's vote to the answer; the user's copy of the post keeps the choice.
     */
    private void vote(DataSnapshot tree, String userId, String postKey, String answerKey, Map<String, Object> updates) {
        DataSnapshot questionnaire = tree.child("allQuestionnaire/" + postKey);
        DataSnapshot post = tree.child("usersNews/" + userId + "/" + postKey);
        if (!questionnaire.hasChild(answerKey) || post.getValue() == null) {
            return;
        }
        for (DataSnapshot answer : questionnaire.getChildren()) {
            boolean chosen = answer.getKey().equals(answerKey);
            DataSnapshot voters = answer.child("voteUsers");
            String path = "allQuestionnaire/" + postKey + "/" + answer.getKey();
            updates.put(path + "/voteUsers/" + userId, chosen ? userId : null);
            updates.put(path + "/voteCount", voters.getChildrenCount() - (voters.hasChild(userId) ? 1 : 0) + (chosen ? 1 : 0));
        }
        Map<String, Object> copy = map(post);
        copy.put("answerSelected", answerKey);
        putPost(tree, userId, postKey, copy, updates);
    }

    private void saveComment(DataSnapshot tree, DataSnapshot request, String userId, String postId, String key,
                             boolean isNew, Map<String, Object> updates) {
        String pending = "pendingComments/" + userId + "/" + postId + "/" + key;
        String description = text(request, "description");
        Map<String, Map<String, Object>> comments = copies(tree, "usersComments", postId + "/" + key);
        if (isNew) {
            comments.clear();
            for (String reader : copies(tree, "usersNews", postId).keySet()) {
                Map<String, Object> comment = new HashMap<>();
                comment.put("authorId", userId);
                comment.put("likesCount", 0);
                comment.put("disLikesCount", 0);
                comment.put("isLiked", false);
                comment.put("isDisLiked", false);
                comments.put(reader, comment);
            }
        }
        String problem = null;
        if (!comments.containsKey(userId)) {
            problem = "The post or comment no longer exists";
        } else if (!isNew && !mayChange(tree, userId, tree.child("usersComments/" + userId + "/" + postId + "/" + key),
                "NEWS_COMMENT")) {
            problem = "The comment cannot be changed";
        } else if ((description == null || description.trim().isEmpty()) && !request.hasChild("attachments")) {
            problem = "A comment needs a text or a photo";
        }
        if (problem != null) {
            fail(tree, pending, problem, updates);
            if (tree.child(pending).getValue() != null) {
                updates.put(pending + "/postId", postId);
            }
            return;
        }
        for (Map.Entry<String, Map<String, Object>> comment : comments.entrySet()) {
            for (String field : COMMENT_FIELDS) {
                comment.getValue().put(field, request.child(field).getValue());
            }
            if (isNew) {
                comment.getValue().put("dlm", request.child("date").getValue());
            }
            describe(tree, comment.getValue(), description);
            updates.put("usersComments/" + comment.getKey() + "/" + postId + "/" + key, comment.getValue());
        }
        if (isNew) {
            countComments(tree, postId, +1, request.child("date").getValue(), updates);
        }
        updates.put(pending, null);
    }

    private void deleteComment(DataSnapshot tree, String userId, String postId, String key, Map<String, Object> updates) {
        String path = "/" + postId + "/" + key;
        if (mayChange(tree, userId, tree.child("usersComments/" + userId + path), "NEWS_COMMENT")) {
            for (String reader : copies(tree, "usersComments", postId + "/" + key).keySet()) {
                updates.put("usersComments/" + reader + path, null);
            }
            countComments(tree, postId, -1, null, updates);
        }
        updates.put("pendingComments/" + userId + path, null);
    }

    private void countComments(DataSnapshot tree, String postId, int change, Object lastCommentDate,
                               Map<String, Object> updates) {
        for (Map.Entry<String, Map<String, Object>> post : copies(tree, "usersNews", postId).entrySet()) {
            long count = tree.child("usersComments/" + post.getKey() + "/" + postId).getChildrenCount() + change;
            post.getValue().put("commentsCount", count);
            if (lastCommentDate != null) {
                post.getValue().put("lastCommentDate", lastCommentDate);
            }
            putPost(tree, post.getKey(), postId, post.getValue(), updates);
        }
    }

    /**
     * Turns the user's flag (isLiked or isDisLiked) over and the other one off, and counts both
     * again over all copies. False when the user has no copy.
     */
    private static boolean toggle(Map<String, Map<String, Object>> copies, String userId, String flag) {
        Map<String, Object> own = copies.get(userId);
        if (own == null) {
            return false;
        }
        boolean isOn = !Boolean.TRUE.equals(own.get(flag));
        own.put("isLiked", false);
        own.put("isDisLiked", false);
        own.put(flag, isOn);
        long likes = 0;
        long dislikes = 0;
        for (Map<String, Object> copy : copies.values()) {
            likes += Boolean.TRUE.equals(copy.get("isLiked")) ? 1 : 0;
            dislikes += Boolean.TRUE.equals(copy.get("isDisLiked")) ? 1 : 0;
        }
        for (Map<String, Object> copy : copies.values()) {
            copy.put("likesCount", likes);
            copy.put("disLikesCount", dislikes);
        }
        return true;
    }

    /**
     * Writes a user's copy of a post (null removes it) and keeps the user's searches in step.
     */
    private static void putPost(DataSnapshot tree, String userId, String key, Map<String, Object> post,
                                Map<String, Object> updates) {
        updates.put("usersNews/" + userId + "/" + key, post);
        for (DataSnapshot search : tree.child("searchResults/" + userId).getChildren()) {
            boolean isFound = post != null && matches(search.getKey(), key, post);
            if (isFound || search.child("result").hasChild(key)) {
                updates.put("searchResults/" + userId + "/" + search.getKey() + "/result/" + key, isFound ? post : null);
            }
        }
    }

    /**
     * Search keys as the app writes them: "tags=<tag id>" or "postId=<post key>".
     */
    private static boolean matches(String searchKey, String key, Map<String, Object> post) {
        if (("postId=" + key).equals(searchKey)) {
            return true;
        }
        Object tags = post.get("tags");
        for (Object tag : tags instanceof List ? (List<?>) tags : new ArrayList<>()) {
            if (tag instanceof Map && ("tags=" + ((Map<?, ?>) tag).get("id")).equals(searchKey)) {
                return true;
            }
        }
        return false;
    }

    private static void describe(DataSnapshot tree, Map<String, Object> item, String description) {
        item.put("description", description);
        item.put("tags", mentions(description, "#", tree.child("lookups/newsTags"), "id", "value"));
        item.put("taggedUsers", mentions(description, "@", tree.child("users"), null, "fullName"));
    }

    /**
     * {id, value} of each candidate whose sign + value is a word of the text, in any case; the id
     * is the candidate's child idChild, or its key.
     */
    private static List<Map<String, Object>> mentions(String text, String sign, DataSnapshot candidates, String idChild,
                                                      String valueChild) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (DataSnapshot candidate : candidates.getChildren()) {
            String value = text(candidate, valueChild);
            String id = idChild == null ? candidate.getKey() : text(candidate, idChild);
            if (text != null && value != null && id != null && Pattern.compile(Pattern.quote(sign + value) + "(?!\\w)",
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS).matcher(text).find()) {
                Map<String, Object> mention = new HashMap<>();
                mention.put("id", id);
                mention.put("value", value);
                found.add(mention);
            }
        }
        return found;
    }

    private static boolean mayChange(DataSnapshot tree, String userId, DataSnapshot item, String permission) {
        return item.getValue() != null && (userId.equals(text(item, "authorId"))
                || Long.valueOf(0).equals(tree.child("permissions/" + userId + "/" + permission).getValue()));
    }

    private static void fail(DataSnapshot tree, String pending, String message, Map<String, Object> updates) {
        if (tree.child(pending).getValue() != null) {
            updates.put(pending + "/status", "Error");
            updates.put(pending + "/message", message);
        }
    }

    /**
     * Each user's copy at users' node top/<user>/rest, by user.
     */
    private static Map<String, Map<String, Object>> copies(DataSnapshot tree, String top, String rest) {
        Map<String, Map<String, Object>> copies = new LinkedHashMap<>();
        for (DataSnapshot user : tree.child(top).getChildren()) {
            if (user.hasChild(rest)) {
                copies.put(user.getKey(), map(user.child(rest)));
            }
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(DataSnapshot node) {
        Object value = node.getValue();
        return value instanceof Map ? new HashMap<>((Map<String, Object>) value) : new HashMap<String, Object>();
    }

    private static String text(DataSnapshot node, String child) {
        Object value = node.child(child).getValue();
        return value == null ? null : String.valueOf(value);
    }
}

// Replacement for Cloud Firestore's FirebaseFirestore (firebase-firestore; the server can't be had
// here): a small in-memory document store for this process. At first use it loads
// firestore-data.json (beside this class on the class path), which holds the documents that only
// the server's owners write: a JSON object of document paths ("Collection/docId") to their fields
// (the "//" entry is a comment).
// JSON numbers read as Long or Double. Writes keep Map/List values as HashMap/ArrayList copies,
// ints as Long and floats as Double, as Firestore hands them back. Queries filter, order and page
// for real (see Query).
package com.google.firebase.firestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /**
     * Document path -> fields, in path order (Firestore's order by document id).
     */
    private final TreeMap<String, HashMap<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.load();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized HashMap<String, Object> read(String path) {
        HashMap<String, Object> data = documents.get(path);
        return data == null ? null : (HashMap<String, Object>) copy(data);
    }

    synchronized void write(String path, Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Only a Map can be stored as a document");
        }
        documents.put(path, (HashMap<String, Object>) copy(data));
    }

    /**
     * The documents directly in the collection, in document id order, as snapshots.
     */
    synchronized List<DocumentSnapshot> list(String collectionPath) {
        List<DocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, HashMap<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            String id = entry.getKey().substring(prefix.length());
            if (!id.contains("/")) {
                result.add(new DocumentSnapshot(id, (HashMap<String, Object>) copy(entry.getValue())));
            }
        }
        return result;
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copy(item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private void load() {
        InputStream in = FirebaseFirestore.class.getResourceAsStream("firestore-data.json");
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONObject root = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            Iterator<String> paths = root.keys();
            while (paths.hasNext()) {
                String path = paths.next();
                // The "//" entry is the file's comment, not a document.
                if (!path.equals("//")) {
                    write(path, fromJson(root.get(path)));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unreadable firestore-data.json", e);
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}

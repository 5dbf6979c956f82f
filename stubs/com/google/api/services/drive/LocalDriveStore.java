// Part of the replacement for the Drive v3 client (google-api-services-drive, not served): the Drive kept in
// a local folder. Each file has <id>.json (its metadata) and, unless it is a folder, <id>.data (its bytes).
// Errors are IOExceptions whose messages start with the HTTP status the service would answer.
package com.google.api.services.drive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class LocalDriveStore {

    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String ROOT = "root";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** One lock for every store, so two clients on one folder don't interleave. */
    private static final Object LOCK = new Object();

    private final java.io.File dir;

    LocalDriveStore(java.io.File dir) {
        this.dir = dir;
    }

    File create(File metadata, AbstractInputStreamContent media) throws IOException {
        synchronized (LOCK) {
            ensureDir();
            List<String> parents = metadata.getParents() == null || metadata.getParents().isEmpty()
                    ? Collections.singletonList(ROOT) : new ArrayList<>(metadata.getParents());
            for (String parent : parents) {
                if (!ROOT.equals(parent)) {
                    File p = read(parent);
                    if (p == null) {
                        throw new IOException("404 Not Found: File not found: " + parent + ".");
                    }
                    if (!FOLDER_MIME.equals(p.getMimeType())) {
                        throw new IOException("403 Forbidden: The parent " + parent + " is not a folder.");
                    }
                }
            }
            String mimeType = metadata.getMimeType();
            if (mimeType == null) {
                mimeType = media != null && media.getType() != null ? media.getType() : "application/octet-stream";
            }
            long now = System.currentTimeMillis();
            File file = new File()
                    .setId(UUID.randomUUID().toString().replace("-", ""))
                    .setName(metadata.getName() != null ? metadata.getName() : "Untitled")
                    .setMimeType(mimeType)
                    .setParents(parents)
                    .setCreatedTime(new DateTime(now))
                    .setModifiedTime(new DateTime(now))
                    .setTrashed(false);
            if (!FOLDER_MIME.equals(mimeType)) {
                long size = 0;
                try (OutputStream out = new FileOutputStream(dataFile(file.getId()))) {
                    if (media != null) {
                        try (InputStream in = media.getInputStream()) {
                            size = copy(in, out);
                        }
                    }
                }
                file.setSize(size);
            }
            write(file);
            return file;
        }
    }

    FileList list(String q, String pageToken, int pageSize) throws IOException {
        List<Term> terms = Query.parse(q);
        if (pageSize < 1 || pageSize > 1000) {
            throw new IOException("400 Bad Request: Invalid Value: pageSize " + pageSize);
        }
        int offset = 0;
        if (pageToken != null) {
            try {
                offset = Integer.parseInt(pageToken);
            } catch (NumberFormatException e) {
                throw new IOException("400 Bad Request: Invalid Value: pageToken " + pageToken);
            }
        }
        synchronized (LOCK) {
            List<File> matches = new ArrayList<>();
            for (File f : all()) {
                boolean ok = true;
                for (Term t : terms) {
                    if (!t.matches(f)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    matches.add(f);
                }
            }
            Collections.sort(matches, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int c = Long.compare(a.getCreatedTime().getValue(), b.getCreatedTime().getValue());
                    return c != 0 ? c : a.getId().compareTo(b.getId());
                }
            });
            int end = Math.min(matches.size(), offset + pageSize);
            List<File> page = offset < end ? new ArrayList<>(matches.subList(offset, end)) : new ArrayList<File>();
            return new FileList().setFiles(page).setNextPageToken(end < matches.size() ? String.valueOf(end) : null);
        }
    }

    File get(String id) throws IOException {
        synchronized (LOCK) {
            return require(id);
        }
    }

    void download(String id, OutputStream out) throws IOException {
        synchronized (LOCK) {
            File f = require(id);
            if (FOLDER_MIME.equals(f.getMimeType())) {
                throw new IOException("403 Forbidden: Only files with binary content can be downloaded.");
            }
            try (InputStream in = new FileInputStream(dataFile(id))) {
                copy(in, out);
            }
        }
    }

    void delete(String id) throws IOException {
        synchronized (LOCK) {
            require(id);
            List<File> files = all();
            deleteTree(id, files);
        }
    }

    private void deleteTree(String id, List<File> files) {
        for (File f : files) {
            if (f.getParents() != null && f.getParents().contains(id)) {
                deleteTree(f.getId(), files);
            }
        }
        new java.io.File(dir, id + ".json").delete();
        dataFile(id).delete();
    }

    private File require(String id) throws IOException {
        File f = id == null ? null : read(id);
        if (f == null) {
            throw new IOException("404 Not Found: File not found: " + id + ".");
        }
        return f;
    }

    private void ensureDir() throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Can't make the Drive folder " + dir);
        }
    }

    private java.io.File dataFile(String id) {
        return new java.io.File(dir, id + ".data");
    }

    private List<File> all() throws IOException {
        List<File> files = new ArrayList<>();
        java.io.File[] metas = dir.listFiles();
        if (metas != null) {
            for (java.io.File m : metas) {
                String n = m.getName();
                if (n.endsWith(".json")) {
                    File f = read(n.substring(0, n.length() - 5));
                    if (f != null) {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }

    private File read(String id) throws IOException {
        java.io.File meta = new java.io.File(dir, id + ".json");
        if (id.contains("/") || id.contains("\\") || !meta.isFile()) {
            return null;
        }
        byte[] bytes;
        try (InputStream in = new FileInputStream(meta)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            bytes = out.toByteArray();
        }
        try {
            JSONObject o = new JSONObject(new String(bytes, UTF8));
            List<String> parents = new ArrayList<>();
            JSONArray a = o.getJSONArray("parents");
            for (int i = 0; i < a.length(); i++) {
                parents.add(a.getString(i));
            }
            File f = new File()
                    .setId(o.getString("id"))
                    .setName(o.getString("name"))
                    .setMimeType(o.getString("mimeType"))
                    .setParents(parents)
                    .setCreatedTime(new DateTime(o.getLong("createdTime")))
                    .setModifiedTime(new DateTime(o.getLong("modifiedTime")))
                    .setTrashed(o.optBoolean("trashed", false));
            if (o.has("size")) {
                f.setSize(o.getLong("size"));
            }
            return f;
        } catch (JSONException e) {
            throw new IOException("Broken metadata " + meta, e);
        }
    }

    private void write(File f) throws IOException {
        try {
            JSONObject o = new JSONObject();
            o.put("id", f.getId());
            o.put("name", f.getName());
            o.put("mimeType", f.getMimeType());
            o.put("parents", new JSONArray(f.getParents()));
            o.put("createdTime", f.getCreatedTime().getValue());
            o.put("modifiedTime", f.getModifiedTime().getValue());
            o.put("trashed", Boolean.TRUE.equals(f.getTrashed()));
            if (f.getSize() != null) {
                o.put("size", f.getSize().longValue());
            }
            try (OutputStream out = new FileOutputStream(new java.io.File(dir, f.getId() + ".json"))) {
                out.write(o.toString().getBytes(UTF8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /** One condition of a query. */
    interface Term {
        boolean matches(File f);
    }

    /** Parser of the query forms the app sends (see Drive.Files.List). */
    static final class Query {
        private final String q;
        private int pos;

        private Query(String q) {
            this.q = q;
        }

        static List<Term> parse(String q) throws IOException {
            List<Term> terms = new ArrayList<>();
            if (q == null || q.trim().isEmpty()) {
                return terms;
            }
            Query p = new Query(q);
            terms.add(p.term());
            while (true) {
                String word = p.next();
                if (word == null) {
                    return terms;
                }
                if (!"and".equalsIgnoreCase(word)) {
                    throw p.invalid();
                }
                terms.add(p.term());
            }
        }

        private Term term() throws IOException {
            String first = next();
            if (first == null) {
                throw invalid();
            }
            if (first.startsWith("'")) {
                final String id = first.substring(1);
                if (!"in".equalsIgnoreCase(next()) || !"parents".equals(next())) {
                    throw invalid();
                }
                return new Term() {
                    @Override
                    public boolean matches(File f) {
                        return f.getParents() != null && f.getParents().contains(id);
                    }
                };
            }
            String op = next();
            final boolean equal;
            if ("=".equals(op)) {
                equal = true;
            } else if ("!=".equals(op)) {
                equal = false;
            } else {
                throw invalid();
            }
            String value = next();
            if (value == null) {
                throw invalid();
            }
            if ("trashed".equals(first)) {
                String v = value.toLowerCase(Locale.US);
                if (!v.equals("true") && !v.equals("false")) {
                    throw invalid();
                }
                final boolean trashed = Boolean.parseBoolean(v);
                return new Term() {
                    @Override
                    public boolean matches(File f) {
                        return (Boolean.TRUE.equals(f.getTrashed()) == trashed) == equal;
                    }
                };
            }
            if (!value.startsWith("'") || (!"name".equals(first) && !"mimeType".equals(first))) {
                throw invalid();
            }
            final String text = value.substring(1);
            final boolean byName = "name".equals(first);
            return new Term() {
                @Override
                public boolean matches(File f) {
                    return text.equals(byName ? f.getName() : f.getMimeType()) == equal;
                }
            };
        }

        /** The next token: a quoted string (returned with a leading ' and unescaped), "=", "!=", or a word. */
        private String next() throws IOException {
            while (pos < q.length() && Character.isWhitespace(q.charAt(pos))) {
                pos++;
            }
            if (pos >= q.length()) {
                return null;
            }
            char c = q.charAt(pos);
            if (c == '\'') {
                StringBuilder sb = new StringBuilder("'");
                pos++;
                while (pos < q.length() && q.charAt(pos) != '\'') {
                    if (q.charAt(pos) == '\\' && pos + 1 < q.length()) {
                        pos++;
                    }
                    sb.append(q.charAt(pos++));
                }
                if (pos >= q.length()) {
                    throw invalid();
                }
                pos++;
                return sb.toString();
            }
            if (c == '=') {
                pos++;
                return "=";
            }
            if (c == '!' && pos + 1 < q.length() && q.charAt(pos + 1) == '=') {
                pos += 2;
                return "!=";
            }
            int start = pos;
            while (pos < q.length() && (Character.isLetterOrDigit(q.charAt(pos)) || q.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw invalid();
            }
            return q.substring(start, pos);
        }

        private IOException invalid() {
            return new IOException("400 Bad Request: Invalid Value: q " + q);
        }
    }
}

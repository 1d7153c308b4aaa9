/*
 * Drive ids map to folder paths through root, local and describe; list and create find their
 * parent folder through local, which throws a 404 IOException for a missing path and a 401 one
 * with no account.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Drive v3 client (the Drive server can't be reached here). The signed-in
 * account's Drive is a local folder, filesDir/gdrive-remote/&lt;account&gt;: a file id is the item's
 * path in it, "root" the top. files().list() answers the q clauses name=, mimeType= and
 * 'id' in parents; files().create() makes folders and writes uploaded bytes.
 */
public class Drive {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final HttpRequestInitializer initializer;

    private Drive(HttpRequestInitializer initializer) {
        this.initializer = initializer;
    }

    public Files files() {
        return new Files();
    }

    /** The local folder of the signed-in account; with no account the server answers 401. */
    java.io.File root() throws IOException {
        String account = initializer instanceof GoogleAccountCredential
                ? ((GoogleAccountCredential) initializer).getSelectedAccountName() : null;
        if (account == null) {
            throw new IOException("401 Unauthorized");
        }
        java.io.File dir = new java.io.File(((GoogleAccountCredential) initializer).getContext().getFilesDir(),
                "gdrive-remote/" + account);
        dir.mkdirs();
        return dir;
    }

    java.io.File local(String id) throws IOException {
        if (id == null || id.equals("root")) {
            return root();
        }
        java.io.File item = new java.io.File(root(), id);
        if (!item.exists()) {
            throw new IOException("404 File not found: " + id);
        }
        return item;
    }

    File describe(java.io.File item) throws IOException {
        String rootPath = root().getPath();
        String id = item.getPath().substring(rootPath.length() + 1);
        String parent = item.getParentFile().getPath().equals(rootPath) ? "root"
                : item.getParentFile().getPath().substring(rootPath.length() + 1);
        return new File().setId(id).setName(item.getName())
                .setMimeType(item.isDirectory() ? FOLDER_MIME_TYPE : "application/octet-stream")
                .setParents(Collections.singletonList(parent));
    }

    public static final class Builder {
        private final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(initializer);
        }
    }

    public class Files {

        public List list() {
            return new List();
        }

        public Create create(File content) {
            return new Create(content, null);
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public class List {
            private String q = "";

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setSpaces(String spaces) {
                return this;
            }

            public List setFields(String fields) {
                return this;
            }

            /**
             * Only those three clauses are read and the rest of q is ignored; nothing is paged,
             * and with no parents clause only root's own children are listed, whereas the Drive
             * service searches the whole Drive.
             */
            public FileList execute() throws IOException {
                String parent = find("'((?:\\\\'|[^'])*)'\\s+in\\s+parents");
                String name = find("name\\s*=\\s*'((?:\\\\'|[^'])*)'");
                String mimeType = find("mimeType\\s*=\\s*'((?:\\\\'|[^'])*)'");
                java.util.List<File> found = new ArrayList<>();
                java.io.File[] children = local(parent == null ? "root" : parent).listFiles();
                if (children != null) {
                    for (java.io.File child : children) {
                        File file = describe(child);
                        if ((name == null || name.equals(file.getName()))
                                && (mimeType == null || mimeType.equals(file.getMimeType()))) {
                            found.add(file);
                        }
                    }
                }
                return new FileList(found);
            }

            private String find(String regex) {
                Matcher m = Pattern.compile(regex).matcher(q);
                return m.find() ? m.group(1).replace("\\'", "'") : null;
            }
        }

        public class Create {
            private final File content;
            private final AbstractInputStreamContent mediaContent;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            public Create setFields(String fields) {
                return this;
            }

            /**
             * An existing file of the same name is overwritten and an existing folder reused,
             * whereas the Drive service adds a new item with its own id.
             */
            public File execute() throws IOException {
                java.util.List<String> parents = content.getParents();
                java.io.File dir = local(parents == null || parents.isEmpty() ? "root" : parents.get(0));
                java.io.File item = new java.io.File(dir, content.getName());
                if (FOLDER_MIME_TYPE.equals(content.getMimeType())) {
                    if (!item.isDirectory() && !item.mkdir()) {
                        throw new IOException("500 can't create folder " + content.getName());
                    }
                } else {
                    try (InputStream in = mediaContent == null ? null : mediaContent.getInputStream();
                         OutputStream out = new FileOutputStream(item)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (in != null && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                return describe(item);
            }
        }
    }
}

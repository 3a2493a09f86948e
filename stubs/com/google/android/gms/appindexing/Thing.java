package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for the app-indexing page description, which no registry serves here: a name and a URL.
 */
public class Thing {
    private final String name;
    private final Uri url;

    Thing(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        return name + " <" + url + ">";
    }

    public static final class Builder {
        private String name;
        private Uri url;

        /** Sets the name. */
        public Builder a(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(name, url);
        }
    }
}

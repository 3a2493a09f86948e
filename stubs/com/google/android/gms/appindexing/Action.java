package com.google.android.gms.appindexing;

/**
 * Stand-in for the app-indexing action, which no registry serves here: a type, the page it acts
 * on and a status.
 */
public class Action {
    private final String type;
    private final Thing object;
    private final String status;

    Action(String type, Thing object, String status) {
        this.type = type;
        this.object = object;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " on " + object + " (" + status + ")";
    }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        /** Sets the status. */
        public Builder b(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, object, status);
        }
    }
}

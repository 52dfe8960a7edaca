/*
 * Immutable folder chooser settings made with a builder. Each builder setter stores one value and
 * returns the builder for chaining, and build copies all three values into final fields. The
 * fields are package-private, so the chooser fragment reads them directly.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui.directory;

/**
 * What the folder chooser offers: the name of a new folder to create, and whether read-only
 * folders and renaming the new one are allowed.
 */
public class DirectoryChooserConfig {

    final String newDirectoryName;
    final boolean allowReadOnlyDirectory;
    final boolean allowNewDirectoryNameModification;

    private DirectoryChooserConfig(Builder builder) {
        this.newDirectoryName = builder.newDirectoryName;
        this.allowReadOnlyDirectory = builder.allowReadOnlyDirectory;
        this.allowNewDirectoryNameModification = builder.allowNewDirectoryNameModification;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * These defaults hold for any setter not called: an empty name, read-only folders not
         * allowed, and the name not editable.
         */
        private String newDirectoryName = "";
        private boolean allowReadOnlyDirectory;
        private boolean allowNewDirectoryNameModification;

        public Builder newDirectoryName(String name) {
            this.newDirectoryName = name;
            return this;
        }

        public Builder allowReadOnlyDirectory(boolean allow) {
            this.allowReadOnlyDirectory = allow;
            return this;
        }

        public Builder allowNewDirectoryNameModification(boolean allow) {
            this.allowNewDirectoryNameModification = allow;
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig(this);
        }
    }
}

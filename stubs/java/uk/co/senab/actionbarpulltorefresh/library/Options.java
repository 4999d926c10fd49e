/*
 * Plain stand-in for ActionBar-PullToRefresh's Options (the library is not served).
 * Only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * The header layout to inflate and the transformer that prepares it.
 */
public final class Options {

    final int headerLayout;
    final HeaderTransformer headerTransformer;

    private Options(int headerLayout, HeaderTransformer headerTransformer) {
        this.headerLayout = headerLayout;
        this.headerTransformer = headerTransformer;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private int headerLayout;
        private HeaderTransformer headerTransformer;

        public Builder headerLayout(int layoutId) {
            headerLayout = layoutId;
            return this;
        }

        public Builder headerTransformer(HeaderTransformer transformer) {
            headerTransformer = transformer;
            return this;
        }

        /**
         * Builder fields left unset stay 0 and null, which setup cannot use; the library falls
         * back to its default header layout and transformer.
         */
        public Options build() {
            return new Options(headerLayout, headerTransformer);
        }
    }
}

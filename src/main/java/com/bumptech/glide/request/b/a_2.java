package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;

/**
 * Builds b lazily on first use and hands memory-cache hits a separate result.
 */
public final class a_2 implements e<Drawable> {
    private final boolean b;
    private final int a;
    private b c_3;

    public static final class a_3 {
        private boolean b;
        private int a;

        public a_3() {
            this.a = 300;
        }

        /**
         * Duration defaults to 300 unless changed; the flag stays false.
         */
        public final a_2 a() {
            return new a_2(this.a, this.b);
        }
    }

    protected a_2(int duration, boolean crossFadeEnabled) {
        this.a = duration;
        this.b = crossFadeEnabled;
    }

    @Override
    public final d<Drawable> a(DataSource dataSource) {
        // Memory cache hits get c.b() and never create or use the cached b.
        if (dataSource == DataSource.MEMORY_CACHE) {
            return c.b();
        }
        // Created on the first non-memory request and reused after that.
        if (this.c_3 == null) {
            this.c_3 = new b(this.a, this.b);
        }
        return this.c_3;
    }
}

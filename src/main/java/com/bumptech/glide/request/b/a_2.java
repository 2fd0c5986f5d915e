/*
 * Builds the Drawable transition Glide plays when a load finishes. Loads served from the memory
 * cache get no animation, and every other source gets a cross-fade whose duration and flag come
 * from the constructor. The nested builder supplies the defaults. The one cross-fade object is
 * made the first time it is needed and then handed out again on each later build.
 */
package com.bumptech.glide.request.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition;
import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.TransitionFactory;

public final class a_2 implements TransitionFactory<Drawable> {
    private final boolean b;
    /**
     * Cross-fade duration in milliseconds, passed straight to DrawableCrossFadeTransition.
     */
    private final int a;
    /**
     * Made lazily by build and shared by every later non-memory-cache build of this factory.
     */
    private DrawableCrossFadeTransition c_3;

    /**
     * Builder defaults: a duration of 300 ms and a cross-fade flag of false.
     */
    public static final class a_3 {
        private boolean b;
        private int a;

        public a_3() {
            this.a = 300;
        }

        public final a_2 a() {
            return new a_2(this.a, this.b);
        }
    }

    protected a_2(int duration, boolean crossFadeEnabled) {
        this.a = duration;
        this.b = crossFadeEnabled;
    }

    @Override
    public final Transition<Drawable> build(DataSource dataSource, boolean isFirstResource) {
        // Memory cache hits get NoTransition and never create or use the cached transition.
        if (dataSource == DataSource.MEMORY_CACHE) {
            return NoTransition.get();
        }
        // Created on the first build that is not a memory-cache hit and reused afterwards, so a
        // REMOTE build followed by a LOCAL build returns the same object.
        if (this.c_3 == null) {
            this.c_3 = new DrawableCrossFadeTransition(this.a, this.b);
        }
        return this.c_3;
    }
}

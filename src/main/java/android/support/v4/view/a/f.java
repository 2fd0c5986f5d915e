package android.support.v4.view.a;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

/**
 * Wraps an AccessibilityRecord; the static helpers apply max-scroll values through an
 * implementation chosen once, by SDK level, when the class loads.
 */
public final class f
{
    private static c b;
    public final AccessibilityRecord a;

    static
    {
        // API 15 and later get setMaxScrollX/Y; below 15 the calls do nothing.
        if (Build.VERSION.SDK_INT >= 16)
            b = new b();
        else if (Build.VERSION.SDK_INT >= 15)
            b = new a_2();
        else
            b = new c();
    }

    @Deprecated
    private f(Object object)
    {
        this.a = ((AccessibilityRecord)object);
    }

    @Deprecated
    public static f a()
    {
        return new f(AccessibilityRecord.obtain());
    }

    public static void a(AccessibilityRecord record, int value)
    {
        b.a(record, value);
    }

    public static void b(AccessibilityRecord record, int value)
    {
        b.b(record, value);
    }

    @Override
    @Deprecated
    public final int hashCode()
    {
        // Hash and equality follow the wrapped record, so two wrappers of one record compare
        // equal; a null record hashes to 0.
        return this.a == null ? 0 : this.a.hashCode();
    }

    @Override
    @Deprecated
    public final boolean equals(Object object)
    {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        f other = (f)object;
        if (this.a == null)
            return other.a == null;
        return this.a.equals(other.a);
    }

    static final class b extends f.a_2
    {
    }

    static class a_2 extends f.c
    {
        @Override
        public final void a(AccessibilityRecord record, int value)
        {
            record.setMaxScrollX(value);
        }

        @Override
        public final void b(AccessibilityRecord record, int value)
        {
            record.setMaxScrollY(value);
        }
    }

    static class c
    {
        public void a(AccessibilityRecord record, int value)
        {
        }

        public void b(AccessibilityRecord record, int value)
        {
        }
    }
}

// Stand-in for androidx.emoji2.text.h (an obfuscated library interface), the emoji metadata loader.
package androidx.emoji2.text;

/**
 * Starts a load; how it ends is reported to the given callback.
 */
public interface h
{
    void a(j_2 callback);
}

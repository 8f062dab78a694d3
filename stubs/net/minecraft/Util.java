// Stand-in for net.minecraft.Util of Minecraft
package net.minecraft;

public class Util {
    /** Each host tick moves the clock on by one game tick (50 ms) besides real time. */
    public static long tickMillis = 0;

    public static long m_137550_() { return System.nanoTime() / 1_000_000L + tickMillis; }
}

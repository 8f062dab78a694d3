// Stand-in for com.mojang.blaze3d.platform.Window of Minecraft
package com.mojang.blaze3d.platform;

/** A 1920x1080 window at gui scale 4. */
public class Window {
    private final int width = 1920;
    private final int height = 1080;
    private final double guiScale = 4;

    public double m_85449_() { return guiScale; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}

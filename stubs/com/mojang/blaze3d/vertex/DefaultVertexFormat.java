// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat of Minecraft
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Empty formats told apart only by identity; the game's list their vertex elements.
     */
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85817_ = new VertexFormat();
}

// Stand-in for net.minecraft.world.item.Item of Minecraft
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Item {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    private final String id;
    private final int maxStackSize;
    private final Item craftingRemainder;

    /** Registers the item under its id ("minecraft:stick"), so saved stacks can find it again. */
    public Item(String id, int maxStackSize) {
        this(id, maxStackSize, null);
    }

    /** An item that leaves craftingRemainder in the grid when crafted with (a bucket, say). */
    public Item(String id, int maxStackSize, Item craftingRemainder) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        this.craftingRemainder = craftingRemainder;
        BY_ID.put(id, this);
    }

    public static Item byId(String id) { return BY_ID.get(id); }

    public String getId() { return id; }
    public int getMaxStackSize() { return maxStackSize; }
    public Item getCraftingRemainder() { return craftingRemainder; }

    @Override
    public String toString() { return id; }
}

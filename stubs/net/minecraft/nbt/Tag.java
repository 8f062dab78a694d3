// Stand-in for net.minecraft.nbt.Tag of Minecraft
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    /** Reads a tag body of the given type id. */
    static Tag read(byte id, DataInput in) throws IOException {
        // Short, long, float, double and array ids throw here.
        switch (id) {
            case 1: return new ByteTag(in.readByte());
            case 3: return new IntTag(in.readInt());
            case 8: return new StringTag(in.readUTF());
            case 9: return ListTag.read(in);
            case 10: return CompoundTag.read(in);
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}

// Stand-in for net.minecraft.client.Options of Minecraft
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    /**
     * Fixed at false and never changed, where the game's option loads from saved settings.
     */
    private final OptionInstance<Boolean> operatorItemsTab = new OptionInstance<>(false);

    public OptionInstance<Boolean> m_257871_() { return operatorItemsTab; }
}

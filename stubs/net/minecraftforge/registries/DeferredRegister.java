// Stand-in for Forge's DeferredRegister (net.minecraftforge.registries): entries are created when the registry step runs.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(object, supplier);
        return object;
    }

    /** Listens for the registry step on this bus (the mod bus); without it the entries never resolve. */
    public void register(IEventBus bus) {
        bus.addListener(this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            RegistryObject<T> object = (RegistryObject<T>) entry.getKey();
            T value = entry.getValue().get();
            registry.add(object.id(), value);
            object.resolve(value);
        }
    }

    /** Host glue: the registry step. Posts a RegisterEvent per registry on the mod bus, as Forge does while loading. */
    public static void fireRegistration() {
        for (IForgeRegistry<?> registry : ForgeRegistries.ALL) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry));
        }
    }
}

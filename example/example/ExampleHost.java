// The example's host: plays the part of Forge and the game for the mod on the stand-ins in stubs/, and no more.
package example;

import com.melrofen.MelroFen;

import de.maxhenkel.voicechat.api.VoicechatHost;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.DeferredRegister;

import org.lwjgl.glfw.GLFW;

import standin.HostOut;

/**
 * Loads the mod once, as Forge would, then runs one integrated single-player server with a small closed
 * house, the local player inside it and the client joined to it. Each line of input is one verb.
 */
public final class ExampleHost {
    /** The house: floor at y 64, walls x 0..6 and z 0..6, roof at y 68, the door at (3, 65, 0), the bed's head at (2, 65, 4). */
    public static final BlockPos BED_HEAD = new BlockPos(2, 65, 4);
    /**
     * The door sits in the south wall at z 0, midway between x 0 and x 6.
     */
    public static final BlockPos DOOR = new BlockPos(3, 65, 0);
    public static final String PLAYER_NAME = "Player";
    /**
     * Every spawn verb creates its zombie from this one type, so each is a plain Monster.
     */
    private static final EntityType<Monster> ZOMBIE = EntityType.Builder.m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");
    /**
     * Guards loadMod. A second start in the same JVM reuses the mod and the registrations fired
     * the first time.
     */
    private static boolean modLoaded;

    public final MinecraftServer server;
    public final VoicechatHost voice = new VoicechatHost();
    /**
     * rejoin replaces this field, so read it again after that verb instead of keeping an old
     * reference.
     */
    public ServerPlayer player;
    public Minecraft client;
    /**
     * Holds only the player from the latest join verb; quit logs out just this one.
     */
    private ServerPlayer remote;

    private ExampleHost(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mod (once per JVM) with the game dir given, then starts a world saved under it. */
    public static ExampleHost start(Path gameDir) {
        loadMod(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"), true);
        // (3.5, 65, 2.5) lies between the walls at x 0 and 6 and z 0 and 6, one above the floor at
        // y 64, so the player starts inside the house.
        server.setSpawnPoint(3.5D, 65.0D, 2.5D);
        server.start();
        buildHouse(server.m_129783_());
        ExampleHost host = new ExampleHost(server);
        // Voice starts before any player logs in, and the client connects last because it needs
        // the logged-in player.
        host.voice.start(server);
        host.player = server.logIn(PLAYER_NAME, true);
        host.client = Minecraft.connect(server, host.player);
        return host;
    }

    /** What Forge does for a mod: construct the @Mod class on the client dist, then fire the mod-bus registration steps. */
    private static void loadMod(Path gameDir) {
        if (modLoaded) return;
        // The flag is set before construction, so if the constructor throws, later calls in this
        // JVM return without trying again.
        modLoaded = true;
        // The dist and game dir are set before the mod class is constructed, so its constructor
        // already sees a client dist and this game dir.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.setGameDir(gameDir);
        try {
            // Needs a public no-argument constructor; any reflective failure is rethrown as
            // IllegalStateException.
            MelroFen.class.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("The mod could not be constructed", exception);
        }
        // The bus is fetched after construction, so the events posted below reach the listeners
        // the constructor put on it.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        DeferredRegister.fireRegistration();
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.map()));
        Minecraft client = Minecraft.m_91087_();
        // Key mappings come from client.f_91066_.keyMappings(); KeyBindingHelper.pending holds the
        // mod's own mappings queued for this event.
        modBus.post(new RegisterKeyMappingsEvent(client.f_91066_.keyMappings()));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(client.entityRendererFactories()));
    }

    private static void buildHouse(ServerLevel level) {
        // One layer at y 63, under the floor at y 64, spanning x and z from -48 to 54, which is
        // 103 by 103 columns.
        for (int x = -48; x <= 54; x++) for (int z = -48; z <= 54; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.STONE.m_49966_(), 3);
        for (int x = 0; x <= 6; x++) for (int z = 0; z <= 6; z++) {
            level.m_7731_(new BlockPos(x, 64, z), Blocks.OAK_PLANKS.m_49966_(), 3);
            level.m_7731_(new BlockPos(x, 68, z), Blocks.OAK_PLANKS.m_49966_(), 3);
            // Only the border ring, where x or z is 0 or 6, gets the three wall rows 65..67; the
            // inner cells keep just floor and roof.
            boolean wall = x == 0 || x == 6 || z == 0 || z == 6;
            for (int y = 65; y <= 67 && wall; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.OAK_PLANKS.m_49966_(), 3);
        }
        // The wall loop filled (3, 65, 0) with planks, so the door position and DOOR.m_7494_() get
        // Blocks.f_50016_ before placeDoor runs.
        level.m_7731_(DOOR, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(DOOR.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        level.placeDoor(DOOR, Direction.SOUTH, Blocks.OAK_DOOR);
        level.placeBed(BED_HEAD.m_122019_(), Direction.NORTH, Blocks.RED_BED);
    }

    /** Runs one line of input. Returns false once the game has ended (quit, or the ending screen closed it). */
    public boolean run(String line) {
        // A blank line trims to "" and splits to [""], so words[0] is empty and the line is
        // skipped below.
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return true;
        HostOut.line("> " + line.trim());
        try {
            // A bad or missing argument, such as NumberFormatException or
            // ArrayIndexOutOfBoundsException, lands in the catch below. The error is printed and
            // the input loop goes on.
            runVerb(words, line.trim());
        } catch (RuntimeException exception) {
            HostOut.line("[host] " + exception.getMessage());
        }
        // Once the client has stopped itself (the ending screen), the host quits too, whatever the
        // verb was.
        if (client != null && client.stopped()) {
            quit();
            return false;
        }
        // After the quit verb the server is no longer running, so this returns false and the
        // reader stops.
        return server.isRunning();
    }

    private void runVerb(String[] words, String line) {
        // Any first word that starts with "/" maps to "/", and the whole trimmed line minus its
        // slash becomes the command. Other verbs match case-insensitively.
        switch (words[0].startsWith("/") ? "/" : words[0].toLowerCase(Locale.ROOT)) {
            case "/" -> server.runCommand(player, line.substring(1));
            // substring(4) drops the four letters of the verb, so "chat  hi" sends "hi".
            case "chat" -> server.chat(player, line.substring(4).trim());
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "time" -> server.m_129783_().setDayTime(Long.parseLong(words[1]));
            case "tp" -> player.m_6021_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "look" -> player.setRotation(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            // Takes x, y and z from words 1..3 and the block name from word 4.
            case "set" -> server.m_129783_().m_7731_(pos(words, 1), Blocks.parse(words[4]), 3);
            case "sleep" -> sleep();
            case "use" -> server.useBlock(player, pos(words, 1));
            case "break" -> server.breakBlock(player, pos(words, 1));
            case "attack" -> attackNearest();
            case "spawn" -> spawnZombie(pos(words, 1));
            case "key" -> key(words);
            case "click" -> client.click(line.substring(5).trim());
            // With limit 3, "type 2 a b" splits into "type", "2" and "a b", so the text keeps its
            // inner spaces. Without a third word the text is "".
            case "type" -> client.type(Integer.parseInt(words[1]), words.length > 2 ? line.split("\\s+", 3)[2] : "");
            case "config" -> client.openModConfig();
            case "screen" -> client.render();
            // Takes a double and then an int, for example voice 0.7 800.
            case "voice" -> voice.speak(player, Double.parseDouble(words[1]), Integer.parseInt(words[2]));
            case "join" -> join(words[1]);
            case "rejoin" -> rejoin();
            case "respawn" -> server.respawn(player);
            case "quit" -> quit();
            default -> HostOut.line("[host] unknown verb: " + words[0]);
        }
    }

    /** Runs n server ticks, each followed by a client tick, as the integrated server and its client do. */
    public void tick(int count) {
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.tickServer();
            // The client ticks only while it has a server player, that is, between connect and
            // disconnect.
            if (client != null && client.serverPlayer() != null) client.tickClient();
            // Returns at once when the client stops, so run can see it and quit.
            if (client != null && client.stopped()) return;
        }
    }

    private void sleep() {
        BlockPos bed = MelroFen.HOMES.nearestBed(player);
        if (bed == null) {
            HostOut.line("[host] no bed near you");
            return;
        }
        BlockState state = server.m_129783_().m_8055_(bed);
        // sleepIn always gets a bed head. When the found block's BedPart is not HEAD, the position
        // moves by m_121945_ using the state's f_54117_ value.
        player.sleepIn(state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? bed : bed.m_121945_(state.m_61143_(BedBlock.f_54117_)));
        // Allows at most 120 ticks and stops early once m_5803_ turns false. A player still asleep
        // after that is woken, then one more tick runs.
        for (int i = 0; i < 120 && player.m_5803_(); i++) tick(1);
        if (player.m_5803_()) player.wakeUp();
        tick(1);
    }

    private void attackNearest() {
        Entity target = server.m_129783_().entities().stream()
                .filter(entity -> entity != player && !(entity instanceof ServerPlayer))
                .min(Comparator.comparingDouble(entity -> entity.m_20238_(player.m_20182_())))
                .orElse(null);
        if (target == null) {
            HostOut.line("[host] nothing to attack");
            return;
        }
        boolean hurt = server.attack(player, target);
        HostOut.line("[attack] " + target.m_7755_().getString() + (hurt ? " was hurt" : " was not hurt"));
    }

    private void spawnZombie(BlockPos pos) {
        Monster zombie = ZOMBIE.m_20615_(server.m_129783_());
        // The 0.5 offsets put the zombie in the middle of the block on x and z; y is the block's
        // own.
        zombie.m_6021_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        boolean added = server.m_129783_().m_7967_(zombie);
        HostOut.line(added ? "[spawn] a zombie at " + pos.m_123344_() + " silent=" + zombie.m_20067_() + " noAI=" + zombie.m_21525_()
                : "[spawn] the zombie was kept out");
    }

    private void key(String[] words) {
        client.holdModifiers(has(words, "ctrl"), has(words, "shift"), has(words, "alt"));
        // "hide" presses Y; any other second word presses K, so "key debug shift" is K with Shift
        // held.
        client.pressKey("hide".equals(words[1]) ? GLFW.GLFW_KEY_Y : GLFW.GLFW_KEY_K);
        // Modifiers stay held for exactly one tick and are then released, so later keys start with
        // none.
        tick(1);
        client.holdModifiers(false, false, false);
    }

    private static boolean has(String[] words, String word) {
        // Modifier words start at index 2, after the verb and the key word, and match
        // case-insensitively.
        for (int i = 2; i < words.length; i++) if (words[i].equalsIgnoreCase(word)) return true;
        return false;
    }

    private void join(String name) {
        remote = server.logIn(name, false);
        // The joined player is placed 1 block further along x than the local player, at the same y
        // and z.
        remote.m_6021_(player.m_20185_() + 1.0D, player.m_20186_(), player.m_20189_());
    }

    /** The local player leaves and comes back: the client disconnects, then joins again. */
    private void rejoin() {
        // Order matters: the client leaves first, the old player is logged out, then a fresh
        // player and a new client replace both fields.
        client.disconnect();
        server.logOut(player);
        player = server.logIn(PLAYER_NAME, true);
        client = Minecraft.connect(server, player);
    }

    /** Stops and saves: the client leaves, then the server stops. */
    public void quit() {
        // Main calls quit again after the loop ends, so a stopped server makes this a no-op
        // instead of a second save.
        if (!server.isRunning()) return;
        if (client != null && client.serverPlayer() != null) client.disconnect();
        if (remote != null) server.logOut(remote);
        server.logOut(player);
        voice.stop();
        server.stop();
        HostOut.line("[host] the world is saved");
    }

    private static BlockPos pos(String[] words, int from) {
        // Reads three ints from words[from..from+2]; fewer words throw
        // ArrayIndexOutOfBoundsException, which run reports.
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }
}

// Stand-in for Minecraft's Entity (net.minecraft.world.entity): only the members the mod calls, plus host glue.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import standin.HostOut;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    /** Previous tick's x and z (xo, zo). */
    public double f_19854_;
    public double f_19856_;
    private double yo;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /** noPhysics: moves through blocks. */
    public boolean f_19794_;
    /** noCulling. */
    public boolean f_19811_;
    /** horizontalCollision, set by the last move. */
    public boolean f_19862_;
    protected boolean onGround;
    private boolean invulnerable;
    private boolean silent;
    private boolean invisible;
    private boolean noGravity;
    private boolean removed;
    private float maxUpStep = 0.6F;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = new RandomSource();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    /** defineSynchedData: subclasses define their synced values here. */
    protected void m_8097_() {
    }

    // ---- identity, level, server ----

    public EntityType<?> type() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /** Host glue: gives the entity a fixed UUID (players keep theirs across logins). */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    public Component m_7755_() {
        return Component.m_237115_(type == null ? "entity.unknown" : type.descriptionId());
    }

    public RandomSource m_217043_() {
        return random;
    }

    // ---- position and rotation ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** Host glue: sets the position without touching the previous-tick position. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** moveTo: position and rotation, previous position reset to the new one. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        this.f_19854_ = x;
        this.yo = y;
        this.f_19856_ = z;
        setRotation(yaw, pitch);
    }

    public float m_146908_() {
        return yRot;
    }

    /** Host glue: the pitch (x rotation) in degrees, down positive. */
    public float pitch() {
        return xRot;
    }

    /** Host glue: sets yaw and pitch in degrees (pitch clamped to -90..90). */
    public void setRotation(float yaw, float pitch) {
        this.yRot = yaw % 360.0F;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
    }

    /** getViewVector from yaw and pitch. */
    public Vec3 m_20252_(float partialTicks) {
        double pitchRad = Math.toRadians(xRot);
        double yawRad = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitchRad);
        return new Vec3(Math.sin(yawRad) * cosPitch, -Math.sin(pitchRad), Math.cos(yawRad) * cosPitch);
    }

    /** Host glue: height of the eyes above the feet. */
    public float eyeHeight() {
        return dimensions().height() * 0.85F;
    }

    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    /** getPosition(partialTicks): interpolated between the previous tick's position and this one. */
    public Vec3 m_20318_(float partialTicks) {
        return new Vec3(f_19854_ + (x - f_19854_) * partialTicks, yo + (y - yo) * partialTicks, f_19856_ + (z - f_19856_) * partialTicks);
    }

    /** lookAt: turns the eyes toward the target point. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, horizontal));
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        setRotation(yaw, pitch);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public double m_20238_(Vec3 point) {
        double dx = x - point.f_82479_;
        double dy = y - point.f_82480_;
        double dz = z - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- size ----

    /** Host glue: the size for the current pose. */
    public EntityDimensions dimensions() {
        return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.dimensions();
    }

    public AABB m_20191_() {
        EntityDimensions size = dimensions();
        double half = size.width() / 2.0;
        return new AABB(new Vec3(x - half, y, z - half), new Vec3(x + half, y + size.height(), z + half));
    }

    // ---- motion ----

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(dx, dy, dz);
    }

    /** push: adds to the motion. */
    public void m_5997_(double dx, double dy, double dz) {
        this.deltaMovement = new Vec3(deltaMovement.f_82479_ + dx, deltaMovement.f_82480_ + dy, deltaMovement.f_82481_ + dz);
    }

    public void m_274367_(float step) {
        this.maxUpStep = step;
    }

    /**
     * Host glue: moves by the given offset, one axis at a time, stopping at blocks with a collision
     * shape (no-clip entities pass through). Sets horizontal collision and ground flags.
     */
    public void move(double dx, double dy, double dz) {
        if (f_19794_) {
            setPos(x + dx, y + dy, z + dz);
            return;
        }
        f_19862_ = false;
        double nx = x + dx;
        if (dx != 0 && blockedAt(nx, y, z)) {
            nx = x;
            f_19862_ = true;
        }
        double nz = z + dz;
        if (dz != 0 && blockedAt(nx, y, nz)) {
            nz = z;
            f_19862_ = true;
        }
        double ny = y + dy;
        onGround = false;
        if (dy < 0 && blockedAt(nx, ny, nz)) {
            ny = Math.floor(ny) + 1.0;
            onGround = true;
        } else if (dy > 0 && blockedAt(nx, ny, nz)) {
            ny = y;
        } else if (dy == 0) {
            onGround = solidAt(nx, y - 0.01, nz);
        }
        setPos(nx, ny, nz);
    }

    private boolean blockedAt(double px, double py, double pz) {
        double height = dimensions().height();
        for (double h = 0; h < height; h += 1.0) {
            if (solidAt(px, py + h, pz)) return true;
        }
        return solidAt(px, py + height - 0.01, pz);
    }

    /** Host glue: whether the block at this point has a collision shape. */
    public boolean solidAt(double px, double py, double pz) {
        if (level == null) return false;
        BlockPos pos = new BlockPos((int) Math.floor(px), (int) Math.floor(py), (int) Math.floor(pz));
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    // ---- flags ----

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20067_() {
        return silent;
    }

    public void m_20225_(boolean silent) {
        // A mob falling silent or making sounds again is what a person nearby notices.
        if (this.silent != silent && this instanceof Mob mob && m_9236_() != null && m_9236_().entities().contains(this)) {
            HostOut.line("[mob] " + m_7755_().getString() + " at " + m_20183_().m_123344_() + ": silent=" + silent + " noAI=" + mob.m_21525_());
        }
        this.silent = silent;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Host glue: isNoGravity. */
    public boolean noGravity() {
        return noGravity;
    }

    public Pose m_20089_() {
        return pose;
    }

    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    public boolean m_20159_() {
        return false;
    }

    public void m_7311_(int ticks) {
        this.remainingFireTicks = ticks;
    }

    /** doPush: pushing another entity away does nothing in the stand-in. */
    protected void m_7324_(Entity other) {
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    // ---- life ----

    public boolean m_213877_() {
        return removed;
    }

    public boolean m_6084_() {
        return !removed;
    }

    /** discard: removed from the world; the level drops removed entities. */
    public void m_146870_() {
        removed = true;
    }

    /** kill */
    public void m_6074_() {
        m_146870_();
    }

    /** hurt: a plain entity takes no damage. */
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    // ---- ticking ----

    /** tick: the level calls this every server tick. */
    public void m_8119_() {
        f_19854_ = x;
        yo = y;
        f_19856_ = z;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ---- ray pick ----

    /** pick: the first block (by its outline) along the view from the eyes within the distance; a miss when none. */
    public HitResult m_19907_(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = m_146892_();
        Vec3 end = eye.m_82549_(m_20252_(partialTicks).m_82490_(distance));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- saving ----

    /** addAdditionalSaveData */
    public void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData */
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + " " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}

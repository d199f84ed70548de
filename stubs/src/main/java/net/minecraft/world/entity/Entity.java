// Stand-in for Minecraft (not the real library): anything that exists in a level besides blocks.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Unlike Minecraft's entity, this stub has no vehicles or passengers and saves only a few fields;
 * fire counts down but never hurts the entity or goes out in water.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected final Random random = new Random();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    protected boolean onGround;
    public boolean noPhysics;
    public boolean hurtMarked;
    public int tickCount;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean glowing, noGravity, shiftKeyDown, sprinting;
    private int remainingFireTicks;
    public float fallDistance;
    /** Attachment values by type; the host copies the ones marked copy-on-death. */
    public final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        defineSynchedData(new SynchedEntityData.Builder());
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    protected void addAdditionalSaveData(CompoundTag tag) {}

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public MinecraftServer getServer() { return level instanceof ServerLevel s ? s.getServer() : null; }

    public DamageSources damageSources() { return level.damageSources(); }

    public int getId() { return id; }

    public Random getRandom() { return random; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // Position, motion and rotation.

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public Vec3 position() { return position; }

    public BlockPos blockPosition() { return BlockPos.containing(position); }

    public int getBlockX() { return blockPosition().getX(); }

    public int getBlockY() { return blockPosition().getY(); }

    public int getBlockZ() { return blockPosition().getZ(); }

    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }

    public void setPos(Vec3 pos) { position = pos; }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        // Minecraft's moveTo takes yaw modulo 360 and clamps pitch to -90..90; this stub stores
        // both angles as given.
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void moveTo(Vec3 pos) { setPos(pos); }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public void push(double x, double y, double z) { deltaMovement = deltaMovement.add(x, y, z); }

    /** The unit vector the entity looks along (yaw 0 looks south, +z). */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /**
     * Read from the entity type on every call, so unlike Minecraft, pose and scale, such as a
     * crouching player or a baby mob, never change the size or bounding box.
     */
    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public double getEyeY() { return getY() + getBbHeight() * 0.85; }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position); }

    /** Moves by the given offset, stopping on top of the first block with collision below. */
    protected void move(Vec3 by) {
        // Unlike Minecraft's collision, only falling is checked, against the one block column
        // under the entity's centre; sideways and upward moves pass through blocks.
        onGround = false;
        double y = getY() + by.y;
        if (!noPhysics && by.y < 0) {
            for (int by0 = (int) Math.floor(getY() - 1e-7); by0 >= (int) Math.floor(y); by0--) {
                BlockPos below = BlockPos.containing(getX() + by.x, by0, getZ() + by.z);
                if (by0 + 1 <= getY() + 1e-7 && level.getBlockState(below).hasCollision()) {
                    y = by0 + 1;
                    onGround = true;
                    deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
                    break;
                }
            }
        }
        setPos(getX() + by.x, y, getZ() + by.z);
    }

    public boolean onGround() { return onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public void resetFallDistance() { fallDistance = 0; }

    // State.

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    public void remove(RemovalReason reason) { removalReason = reason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    public boolean hurt(DamageSource source, float amount) { return false; }

    public boolean isPickable() { return false; }

    public boolean isSpectator() { return false; }

    public boolean isPassenger() { return false; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    /** Set from the client's input, as its sneak key goes down or up. */
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    /**
     * Looks only at the block at the entity's feet, where Minecraft tests fluid heights across the
     * whole bounding box.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).getFluidState().is(FluidTags.WATER); }

    public void igniteForSeconds(float seconds) { remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20)); }

    public boolean isOnFire() { return remainingFireTicks > 0; }

    public boolean isCurrentlyGlowing() { return glowing; }

    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.add(tag); }

    // Names.

    public void setCustomName(Component name) { customName = name; }

    public Component getCustomName() { return customName; }

    public boolean hasCustomName() { return customName != null; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    /**
     * Minecraft adds team formatting and a hover event here; this stub returns the bare name.
     */
    public Component getDisplayName() { return getName(); }

    // Attachments.

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) { return (T) attachments.put(type, value); }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) { return setData(type.get(), value); }

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    // Saving.

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", doubles(yRot, xRot));
        tag.putUUID("UUID", uuid);
        tag.putBoolean("NoGravity", noGravity);
        tag.putBoolean("Glowing", glowing);
        tag.putInt("Fire", remainingFireTicks);
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.valueOf(t));
        tag.put("Tags", list);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("Pos")) setPos(vec(tag.getList("Pos", Tag.TAG_DOUBLE)));
        if (tag.contains("Motion")) deltaMovement = vec(tag.getList("Motion", Tag.TAG_DOUBLE));
        if (tag.contains("Rotation")) {
            ListTag r = tag.getList("Rotation", Tag.TAG_DOUBLE);
            yRot = (float) num(r, 0);
            xRot = (float) num(r, 1);
        }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        noGravity = tag.getInt("NoGravity") != 0;
        glowing = tag.getInt("Glowing") != 0;
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Tags")) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.valueOf(v));
        return list;
    }

    private static Vec3 vec(ListTag list) {
        return new Vec3(num(list, 0), num(list, 1), num(list, 2));
    }

    private static double num(ListTag list, int i) {
        return ((NumericTag) list.get(i)).getAsNumber().doubleValue();
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }
}

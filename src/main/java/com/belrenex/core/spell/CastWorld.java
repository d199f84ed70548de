package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

import java.util.List;

/**
 * The interpreter's view of the world.
 *
 * <p>The interpreter never calls Minecraft. Everything it wants to know goes through an implementation of this.
 */
public interface CastWorld {

    /** The circle's caster. */
    EntityRef caster();

    /** The entity that interacted with the circle. */
    EntityRef interactor();

    /** Centre of the circle, in world coordinates. */
    Vector3 center();

    /** Distance from {@code position} to the circle. */
    double distanceFromCircle(Vector3 position);

    /** The circle's radius. */
    double circleRadius();

    /** Entities inside the circle. */
    List<EntityRef> entitiesInCircle();

    /** Entities within {@code maxRange} of {@code point}. */
    List<EntityRef> entitiesNear(Vector3 point, double maxRange);

    /** World coordinate of grid tile (gridX, gridZ). */
    Vector3 tileCenter(int gridX, int gridZ);

    /** Light level at a position. */
    int lightLevel(Vector3 position);

    /** Redstone power at a position. */
    int redstonePower(Vector3 position);

    /** Current time of day. */
    long timeOfDay();

    /** Whether it is raining. */
    boolean isRaining();

    /** How many times this circle has fired. */
    int timesFired();

    /** The id of the dimension this circle is in. */
    String dimension();

    /** The first block hit between {@code from} and {@code to}, within {@code maxDistance}. */
    RaycastHit raycastBlock(Vector3 from, Vector3 to, double maxDistance);

    /** The first entity hit between {@code from} and {@code to}, within {@code maxDistance}. */
    EntityRef raycastEntity(Vector3 from, Vector3 to, double maxDistance);

    /** Effect ids of a potion item. */
    List<String> potionEffects(String itemId);

    /** Reserves {@code itemId} from the given sources; whether that succeeded. */
    boolean reserve(String itemId, List<MaterialSource> sources);

    /** The sentinel's bound position. */
    BoundPosition sentinel();

    /** Whether {@code entity} is in the circle. */
    boolean isInCircle(EntityRef entity);

    /** Whether this cast is a turret shot. */
    boolean isTurretShot();

    /** The entity type {@code fromEntityType} transmutes into. */
    String transmutation(String fromEntityType);

    /** Whether {@code entity} may be transmuted. */
    boolean canTransmute(EntityRef entity);

    /** Id of the block at a position. */
    String blockAt(Vector3 position);

    /** Whether {@code blockId} matches {@code match}. */
    boolean blockMatches(String blockId, String match);

    /** The entity that last entered the circle. */
    EntityRef lastEntered();

    /**
     * Positions of blocks matching {@code material} within {@code radius} of {@code origin}, at most
     * {@code limit} of them.
     */
    List<Vector3> findBlocks(Vector3 origin, double radius, String material, int limit);

    /** Number of chests available to the circle. */
    int chestCount();


    /** The program of the scroll identified by {@code source}. */
    List<Op> scrollProgram(String source);
}

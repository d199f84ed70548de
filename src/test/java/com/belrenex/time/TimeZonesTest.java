/*
 * Checks that two identical three-times time zones on one spot make a baby pig age three times as
 * fast, not faster.
 */
package com.belrenex.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrenex.core.Vector3;
import com.belrenex.core.spell.Effect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.neoforged.fml.loading.HostExample;
import org.junit.jupiter.api.Test;

class TimeZonesTest {
    @Test
    void overlappingHastenedZonesOfOneSpeedDoNotStack() {
        HostExample.start();
        Pig baby = EntityType.PIG.create(HostExample.level);
        // High up and far from other tests, with no gravity so it stays inside the zone.
        baby.setPos(0.5, 300, -9000.5);
        baby.setNoGravity(true);
        HostExample.level.addFreshEntity(baby);
        // A negative age makes it a baby, whose age counts up each tick.
        baby.setAge(-24000);
        Effect.TimeZone threeTimes = new Effect.TimeZone(new Vector3(0.5, 300, -9000.5), 3, 1, 3);
        TimeZones.add(HostExample.level, threeTimes, null);
        TimeZones.add(HostExample.level, threeTimes, null);
        try {
            HostExample.server.tickServer();  // the zones apply from the end of this tick
            int age = baby.getAge();
            for (int i = 0; i < 10; i++) HostExample.server.tickServer();
            // Ten ticks at three times give 30; stacked zones would give more.
            assertEquals(30, baby.getAge() - age);
        } finally {
            baby.discard();
        }
    }
}

package com.belrenex.core.spell;

import com.belrenex.core.Vector3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.*;

class BoundPositionTest {

    @Test
    void parseReadsWhatFormatWrites() {
        assertEquals(new BoundPosition(new Vector3(100, 64, -40), "minecraft:overworld"),
                BoundPosition.parse(BoundPosition.format(100, 64, -40, "minecraft:overworld")));
    }

    @ParameterizedTest
    @NullSource
    @ValueSource(strings = {"1 2 minecraft:overworld", "1.5 2 3 minecraft:overworld"})
    void malformedTextGivesNull(String text) {
        assertNull(BoundPosition.parse(text));
    }
}

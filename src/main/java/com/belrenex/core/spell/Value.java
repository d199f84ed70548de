package com.belrenex.core.spell;

import com.belrenex.core.Vector3;

import java.util.List;

/** A runtime value on the interpreter stack. */
public sealed interface Value
        permits Value.Num, Value.Vec, Value.Entity, Value.EntityList, Value.Bool,
                Value.Spell, Value.VecList, Value.ItemKind, Value.BlockKind, Value.Null {

    record Num(double value) implements Value {}

    record Vec(Vector3 value) implements Value {}

    record Entity(EntityRef entity) implements Value {}

    record EntityList(List<EntityRef> entities) implements Value {
        /**
         * Unmodifiable copy, so the value can't change after it's pushed.
         */
        public EntityList {
            entities = List.copyOf(entities);
        }
    }

    record Bool(boolean value) implements Value {}

    /** A quoted spell: an unevaluated block of operations. */
    record Spell(List<Op> body) implements Value {
        /**
         * Copied like the other list values, so a quoted spell stays fixed once created.
         */
        public Spell {
            body = List.copyOf(body);
        }
    }

    /** An ordered list of positions. */
    record VecList(List<Vector3> positions) implements Value {
        public VecList {
            positions = List.copyOf(positions);
        }
    }

    /** An item kind, by id. */
    record ItemKind(String id) implements Value {}

    /** A block kind, by id. */
    record BlockKind(String id) implements Value {}

    /**
     * One shared instance, so null values compare equal by identity.
     */
    enum Null implements Value {
        INSTANCE
    }

    // Display name of a value's type.
    static String typeName(Value v) {
        // Exhaustive over the sealed permits list. A new Value type without a case here fails to
        // compile.
        return switch (v) {
            case Num n -> "Number";
            case Vec vec -> "Vector";
            case Entity e -> "Entity";
            case EntityList l -> "Entity List";
            case Bool b -> "Bool";
            case Spell s -> "Spell";
            case VecList l -> "Vector List";
            case ItemKind k -> "Item Kind";
            case BlockKind k -> "Block Kind";
            case Null n -> "Null";
        };
    }
}

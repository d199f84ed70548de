// Stand-in for Minecraft (not the real library): reads SNBT as CompoundTag.toString() writes it.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads SNBT into tags by recursive descent over one shared StringReader: compound and list call
 * value, and value calls them back for nested braces and brackets. The only typed array read is
 * [I;…]. A number with an s suffix becomes a string. Minecraft's parser also reads [B; and [L;
 * arrays and gives a short for the s suffix.
 */
public final class TagParser {
    private final StringReader reader;

    private TagParser(String input) {
        this.reader = new StringReader(input);
    }

    public static CompoundTag parseTag(String input) throws CommandSyntaxException {
        TagParser p = new TagParser(input);
        p.reader.skipWhitespace();
        if (!p.reader.canRead() || p.reader.peek() != '{') throw p.reader.error("Expected '{'");
        CompoundTag tag = p.compound();
        p.reader.skipWhitespace();
        if (p.reader.canRead()) throw p.reader.error("Unexpected trailing data");
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw reader.error("Expected a value");
        char c = reader.peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.valueOf(reader.readQuotedString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw reader.error("Expected a value");
        return scalar(s);
    }

    private static Tag scalar(String s) {
        if (s.equals("true") || s.equals("false")) return ByteTag.valueOf(s.equals("true"));
        String n = s.substring(0, s.length() - 1);
        try {
            switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                case 'b': return ByteTag.valueOf(Byte.parseByte(n));
                case 'l': return LongTag.valueOf(Long.parseLong(n));
                case 'f': return FloatTag.valueOf(Float.parseFloat(n));
                case 'd': return DoubleTag.valueOf(Double.parseDouble(n));
                default:
                    try {
                        return IntTag.valueOf(Integer.parseInt(s));
                    } catch (NumberFormatException e) {
                        return DoubleTag.valueOf(Double.parseDouble(s));
                    }
            }
        } catch (NumberFormatException e) {
            return StringTag.valueOf(s);
        }
    }

    private CompoundTag compound() throws CommandSyntaxException {
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() != '}') {
            do {
                reader.skipWhitespace();
                int start = reader.getCursor();
                String key = reader.readString();
                if (reader.getCursor() == start) throw reader.error("Expected a key");
                reader.skipWhitespace();
                reader.expect(':');
                tag.put(key, value());
            } while (more());
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private Tag list() throws CommandSyntaxException {
        reader.expect('[');
        boolean ints = reader.getRemaining().startsWith("I;");
        if (ints) reader.setCursor(reader.getCursor() + 2);
        List<Tag> items = new ArrayList<>();
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() != ']') {
            do {
                Tag t = value();
                if (ints && !(t instanceof IntTag)) throw reader.error("Expected an int");
                items.add(t);
            } while (more());
        }
        reader.skipWhitespace();
        reader.expect(']');
        if (ints) return new IntArrayTag(items.stream().mapToInt(t -> ((IntTag) t).v()).toArray());
        ListTag list = new ListTag();
        list.addAll(items);
        return list;
    }

    private boolean more() {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != ',') return false;
        reader.skip();
        return true;
    }
}

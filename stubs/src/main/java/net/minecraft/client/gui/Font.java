// Stand-in for Minecraft (not the real library): a font with a fixed width per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Word-wraps at spaces and breaks at newlines; a word wider than the line stays whole. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : paragraph.split(" ", -1)) {
                if (line == null) line = word;
                else if (width(line + " " + word) <= maxWidth) line += " " + word;
                else {
                    lines.add(FormattedCharSequence.of(line));
                    line = word;
                }
            }
            lines.add(FormattedCharSequence.of(line));
        }
        return lines;
    }
}

// Stand-in for Minecraft (not the real library): a styled text; translations come from assets/<ns>/lang/en_us.json.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Text that is either a literal or a translation key with arguments. getString fills %s, %n$s and
 * %% from the arguments. Translations come only from the en_us.json files merged once when the
 * class loads, not from the game's selected language.
 */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static final Map<String, String> LANG = load();
    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        return c;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String format = LANG.getOrDefault(key, key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String part = "%";
            if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                if (i < 0 || i >= args.length) return format;
                part = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(part));
        }
        return m.appendTail(out).toString();
    }

    /** Every namespace's assets/<namespace>/lang/en_us.json, merged. */
    private static Map<String, String> load() {
        Map<String, String> lang = new HashMap<>();
        new ResourceManager("assets").listJson("lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) json.getAsJsonObject().asMap().forEach((k, v) -> lang.put(k, v.getAsString()));
        });
        return lang;
    }
}

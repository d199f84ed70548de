// Stand-in for Brigadier (not the real library): completions offered for a partial command.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(int start, List<String> getList) {
}

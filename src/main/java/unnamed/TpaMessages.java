/*
 * Builds player-facing TPA text from the plugin config: templates under "messages." get %prefix%
 * and caller placeholders substituted, are colorized through ChatFormatter, and are sent as chat
 * lines, an action bar or a clickable accept/deny row. Sounds are read from "sounds." and played
 * only when the player's "sounds" setting is on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.byebye.donutTPA.DonutTPA;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class TpaMessages {

    private static final Pattern buttonPattern = Pattern.compile("%accept%|%deny%");

    private static FileConfiguration config() {
        return DonutTPA.getInstance().getConfig();
    }

    public static String getMessage(String key, String... replacements) {
        // A missing or empty key yields "", which callers treat as "send nothing"; %prefix% is
        // filled before the caller's placeholders, with a built-in default.
        String value = config().getString("messages." + key, "");
        if (value == null || value.isEmpty()) return "";
        value = value.replace("%prefix%", config().getString("messages.prefix", "&d&lTPA &8» &r"));
        return replacePlaceholders(value, replacements);
    }

    public static String replacePlaceholders(String value, String... replacements) {
        if (value == null) return "";
        // Replacements are name/value pairs: ("Hi %player%", "player", "Steve") gives "Hi Steve";
        // a trailing unpaired name is ignored and a null value becomes "".
        for (int index = 0; index + 1 < replacements.length; index += 2) {
            value = value.replace("%" + replacements[index] + "%", replacements[index + 1] == null ? "" : replacements[index + 1]);
        }
        return value;
    }

    public static void sendMessage(CommandSender sender, String key, String... replacements) {
        if (sender == null) return;
        String message = getMessage(key, replacements);
        if (message.isEmpty()) return;
        // Each \n-separated line is colorized and sent as its own chat message.
        for (String line : message.split("\n")) {
            sender.sendMessage(ChatFormatter.colorize(line));
        }
    }

    public static void sendActionBar(Player player, String message) {
        if (player == null || message == null || message.isEmpty()) return;
        try {
            // Any failure is swallowed, so the action bar is simply not shown.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatFormatter.colorize(message)));
        } catch (Throwable ignored) {
        }
    }

    public static void sendRequestButtons(Player player, String requester) {
        String template = getMessage("request-buttons");
        if (template.isEmpty()) return;

        String acceptText = getMessage("button-accept", "player", requester);
        String denyText = getMessage("button-deny", "player", requester);
        // Click commands come from config with %player% set to the requester.
        String acceptCommand = replacePlaceholders(config().getString("messages.button-accept-command", "/tpaccept %player%"), "player", requester);
        String denyCommand = replacePlaceholders(config().getString("messages.button-deny-command", "/tpdeny %player%"), "player", requester);

        try {
            List<BaseComponent> components = new ArrayList<>();
            Matcher matcher = buttonPattern.matcher(template);
            int cursor = 0;
            // The cursor marks the end of the last placeholder: "Click %accept% or %deny%" yields
            // "Click ", accept button, " or ", deny button, and an empty tail that
            // appendLegacyText skips.
            while (matcher.find()) {
                appendLegacyText(components, template.substring(cursor, matcher.start()));
                boolean accept = matcher.group().equals("%accept%");
                BaseComponent button = createButton(accept ? acceptText : denyText, accept ? acceptCommand : denyCommand, getMessage(accept ? "button-accept-hover" : "button-deny-hover", "player", requester));
                components.add(button);
                cursor = matcher.end();
            }
            appendLegacyText(components, template.substring(cursor));
            player.spigot().sendMessage(components.toArray(new BaseComponent[0]));
        } catch (Throwable ignored) {
            // If components fail, the placeholders become button text plus the command in gray, so
            // it can still be typed.
            String fallback = template.replace("%accept%", acceptText + " &7(" + acceptCommand + ")")
                    .replace("%deny%", denyText + " &7(" + denyCommand + ")");
            player.sendMessage(ChatFormatter.colorize(fallback));
        }
    }

    private static void appendLegacyText(List<BaseComponent> components, String value) {
        if (value.isEmpty()) return;
        for (BaseComponent component : TextComponent.fromLegacyText(ChatFormatter.colorize(value))) {
            components.add(component);
        }
    }

    private static BaseComponent createButton(String text, String command, String hover) {
        // Wrapping the parsed text in one parent lets click and hover events cover the whole
        // label; hover is added only when non-empty.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(ChatFormatter.colorize(text)));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        if (hover != null && !hover.isEmpty()) {
            component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(TextComponent.fromLegacyText(ChatFormatter.colorize(hover)))}));
        }
        return component;
    }

    public static void playSound(Player player, String path, String fallback, float volume) {
        if (player == null || !PlayerSettings.isEnabled(player, "sounds")) return;
        SoundUtil.playSound(player, config().getString("sounds." + path, fallback), volume, 1.0f);
    }

    public static void playSound(Player player, String path, String fallback) {
        playSound(player, path, fallback, 1.0f);
    }

    public static String formatDuration(long seconds) {
        // Negative input is clamped to zero; 45 gives "45s", 125 gives "2m 05s", 3725 gives "62m
        // 05s" since there is no hour unit.
        if (seconds < 0L) seconds = 0L;
        if (seconds < 60L) return seconds + "s";
        return (seconds / 60L) + "m " + String.format("%02d", seconds % 60L) + "s";
    }
}

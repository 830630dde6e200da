package net.byebye.donutTPA;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.GuiMenu;
import unnamed.JoinListener;
import unnamed.LicenseChecker;
import unnamed.MenuListener;
import unnamed.PlayerSettings;
import unnamed.RequestManager;
import unnamed.TeleportManager;
import unnamed.TpaCommand;
import unnamed.WarmupListener;

public final class DonutTPA extends JavaPlugin {

    private static DonutTPA instance;

    private RequestManager requestManager;
    private TeleportManager sessionManager;
    private PlayerSettings playerSettings;
    private LicenseChecker licenseManager;

    public static DonutTPA getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first: LicenseChecker's constructor reads it.
        instance = this;
        saveDefaultConfig();

        requestManager = new RequestManager(this);
        sessionManager = new TeleportManager(this);
        playerSettings = new PlayerSettings(this);
        licenseManager = new LicenseChecker();

        Bukkit.getPluginManager().registerEvents(new JoinListener(), this);
        Bukkit.getPluginManager().registerEvents(new WarmupListener(), this);
        Bukkit.getPluginManager().registerEvents(new MenuListener(), this);
        TpaCommand commands = new TpaCommand(this);
        for (String name : List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel", "tpauto", "tpignore", "link")) {
            getCommand(name).setExecutor(commands);
        }

        licenseManager.validate(true);
        Bukkit.getScheduler().runTask(this, licenseManager::startSharedKeyLookup);

        // Once a second: expire stale requests, then rebuild the open menus so their time counts down.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            requestManager.expireRequests();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getOpenInventory().getTopInventory().getHolder() instanceof GuiMenu menu) {
                    menu.populate();
                }
            }
        }, 20L, 20L);
    }

    @Override
    public void onDisable() {
        sessionManager.cancelAll();
        requestManager.clearAll();
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public TeleportManager getSessionManager() {
        return sessionManager;
    }

    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    public LicenseChecker getLicenseManager() {
        return licenseManager;
    }

    public boolean isBlacklisted(World world) {
        return world != null && getConfig().getStringList("blacklisted-worlds").contains(world.getName());
    }
}

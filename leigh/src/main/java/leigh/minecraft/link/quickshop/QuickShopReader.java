/*
 * Turns each line of the export file into one shop EO. It reads the whole file at once, splits
 * every line on whitespace and asks the name provider for the owner's name. A malformed line
 * throws and ends the read, so no shops are returned.
 */
package leigh.minecraft.link.quickshop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import leigh.eo.EO;
import leigh.minecraft.link.bukkit.BukkitPlayerNameProvider;

/**
 * Reads QuickShop's export file: a shop a line, "owner_uuid item price location", separated by spaces.
 */
public class QuickShopReader {
    private final File file;
    private final BukkitPlayerNameProvider names;

    public QuickShopReader(File file, BukkitPlayerNameProvider names) {
        this.file = file;
        this.names = names;
    }

    /**
     * One EO a shop: owner, ownerName, item, price, location.
     */
    public List<EO> getShops() throws IOException {
        List<EO> shops = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            // Trimming first and splitting on whitespace runs keeps extra spaces from making empty
            // fields. Fields past the fourth are ignored, fewer than four throw, and a blank line
            // throws at UUID.fromString.
            String[] fields = line.trim().split("\\s+");
            UUID owner = UUID.fromString(fields[0]);
            EO shop = new EO();
            shop.setValue("owner", owner);
            // The value is null when the server has never seen the owner.
            shop.setValue("ownerName", names.getName(owner));
            shop.setValue("item", fields[1]);
            // Parsed as a number, so "12.5" is written to JSON as 12.5, not as a string.
            shop.setValue("price", Double.valueOf(fields[2]));
            shop.setValue("location", fields[3]);
            shops.add(shop);
        }
        return shops;
    }
}

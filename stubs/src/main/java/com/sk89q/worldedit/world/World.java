// Stand-in for the WorldEdit API.
package com.sk89q.worldedit.world;

public record World(String name) {
}

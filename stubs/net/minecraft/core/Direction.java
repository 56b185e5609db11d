// Stand-in for Minecraft's Direction (net.minecraft.core): only the members the mod calls, plus host glue.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    /** The opposite direction. */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    // Host glue: the unit step of this direction on each axis.
    public int stepX() {
        return stepX;
    }

    public int stepY() {
        return stepY;
    }

    public int stepZ() {
        return stepZ;
    }

    // Host glue: the lower-case name used in block state text ("north").
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The horizontal plane: the four horizontal directions, in the order north, east, south, west. */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));

        private final List<Direction> faces;

        Plane(List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return faces.iterator();
        }
    }
}

/**
 * Mutable state for one moving object: start position centred horizontally at y = height - 15 -
 * 2*radius (height - 21 for radius 3), fixed-point copies shifted left 4 (16 units per pixel),
 * step values and flags.
 */
final class MenuState {


    int
            type = 0,
            sideWall,
            topWall,
            ballType = 1,
            radius = 3,
            y = GameCanvas.height - 5 - 10 - (radius << 1),
            x = GameCanvas.width >> 1,
            fixedY = y << 4,
            fixedX = x << 4,
            dx = 2,
            dy = -15,
            speed,
            speedTimer = 0;

    boolean
            moving = false,
            stopped = false,
            free = false,
            active = false;

    Sprite sprite;

    int
            stickOffset = 2,
            width = 11,
            height = 11;

    long timestamp;

    MenuState heldBall;
}

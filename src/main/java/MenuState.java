final class MenuState {


    int
            selected = 0,
            row,
            column,
            level = 1,
            padding = 3,
            itemWidth = GameCanvas.height - 5 - 10 - (padding << 1),
            itemHeight = GameCanvas.width >> 1,
            itemSpan = itemWidth << 4,
            rowSpan = itemHeight << 4,
            maxLevel = 2,
            minOffset = -15,
            scroll,
            scrollStart = 0;

    boolean
            dragging = false,
            visible = false,
            pressed = false,
            enabled = false;

    Sprite sprite;

    int
            frameCount = 2,
            speed = 11,
            speedMax = 11;

    long timestamp;

    MenuState next;
}

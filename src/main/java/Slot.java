/**
 * Holds one grid cell's pixel origin and column and row, set at construction, plus mutable index,
 * bonus, state and exploded values and two Sprite links filled in elsewhere.
 */
final class Slot {

    Sprite prev;
    Sprite next;
    int left;
    int top;
    int column;
    int row;

    int index;
    int bonus = 0;
    int state;
    boolean exploded = false;

    Slot(int left, int top, int column, int row) {
        this.left = left;
        this.top = top;
        this.column = column;
        this.row = row;
    }
}

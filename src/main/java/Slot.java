final class Slot {

    Sprite prev;
    Sprite next;
    int left;
    int top;
    int right;
    int bottom;

    int index;
    int timer = 0;
    int state;
    boolean done = false;

    Slot(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }
}

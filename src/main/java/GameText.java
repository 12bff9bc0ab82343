final class GameText {

    // the letters that name entry offers (config ABC)
    static String abc;
}

package app.ui;

/** The type of Navigator.gameScreen. */
public interface GameScreen {
}

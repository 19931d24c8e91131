package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Steps of a multiplayer game, shared by the in-process player and the Opponent process. */
final class Multiplayer {
    /** Main menu → Start Game → Multiplayer → connected and in a game, at the intro text. */
    static void enter(HorseRacing_M2 m) throws Exception {
        m.menu.mainMenuCursor = 0;
        Game.key(m, Game.FIRE);
        m.menu.modeCursor = 0;
        Game.key(m, Game.FIRE);
        Game.waitFor(() -> HorseRacing_M2.screenState == 20 && m.display.getCurrent() == m.menu);
    }

    /** FIRE on the intro text: round one, synced, up to the betting table. */
    static void toBetting(HorseRacing_M2 m) throws Exception {
        Game.key(m, Game.FIRE);
        Game.waitFor(() -> m.display.getCurrent() == m.raceCanvas && m.raceCanvas.state == 2 && m.raceCanvas.imagesLoaded);
    }

    /** "#" with the confirmed bet: the bets are exchanged, the race runs to the photo finish, then FIRE to the returns. */
    static void race(HorseRacing_M2 m) throws Exception {
        Game.key(m, Game.POUND);
        Game.waitFor(() -> m.display.getCurrent() == m.raceCanvas && m.raceCanvas.state == 0 && m.raceCanvas.raceState == 2);
        Game.key(m, Game.FIRE);
        Game.key(m, Game.FIRE);
    }

    /** FIRE on the returns: the next round, synced, up to the betting table. */
    static void nextRound(HorseRacing_M2 m) throws Exception {
        Game.key(m, Game.FIRE);
        Game.waitFor(() -> m.display.getCurrent() == m.syncScreen);
        Game.waitFor(() -> m.display.getCurrent() == m.raceCanvas && m.raceCanvas.state == 2);
    }

    /** Starts the Opponent in a JVM of its own; its output lines are collected. */
    static Process opponent(List<String> lines, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Djava.awt.headless=true");
        command.add("-Duser.home=" + System.getProperty("user.home"));
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(Opponent.class.getName());
        for (String a : args) {
            command.add(a);
        }
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = in.readLine()) != null;) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return p;
    }

    /** The opponent's first output line that starts with prefix, once it is printed. */
    static String line(List<String> lines, String prefix) throws Exception {
        String[] found = {null};
        Game.waitFor(() -> {
            synchronized (lines) {
                for (String l : lines) {
                    if (l.startsWith(prefix)) {
                        found[0] = l;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }
}

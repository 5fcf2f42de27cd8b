/*
 * Stand-in for the maker's framework class EMidlet, which no registry serves. It drives the
 * MIDlet life cycle, shows the game's full-screen canvas, runs the one game loop thread, runs the
 * queued commands and shows the menus that the game asks for.
 */
package com.jarbull.efw.manager;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.LevelManager;

public abstract class EMidlet extends MIDlet implements Runnable, CommandListener {

    private static EMidlet instance;
    private final Vector commands = new Vector();
    private ag settings;
    private t user;
    private Screen canvas;
    private Form menu;
    private boolean started;
    private volatile boolean looping;
    private Thread loop;

    protected EMidlet() {
        instance = this;
    }

    public static EMidlet getInstance() {
        return instance;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    protected void startApp() {
        if (!started) {
            started = true;
            start();
        } else {
            resume();
        }
    }

    protected void pauseApp() {
        pause();
    }

    protected void destroyApp(boolean unconditional) {
        looping = false;
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join();
            } catch (InterruptedException e) {
            }
        }
        destroy();
    }

    public ag getSettings() {
        if (settings == null) {
            settings = new ag();
        }
        return settings;
    }

    /**
     * Shows a full-screen canvas for the game, puts it in phase 0 and starts the loop.
     */
    public void setUserCanvas(t user) {
        this.user = user;
        canvas = new Screen(user);
        user.screen = canvas;
        Display.getDisplay(this).setCurrent(canvas);
        synchronized (user) {
            user.setPhase(0);
        }
        looping = true;
        loop = new Thread(this);
        loop.start();
    }

    final void queue(a command) {
        commands.addElement(command);
    }

    /**
     * One thread: update at the tick rate, then the queued commands, then paint at the frame
     * rate, then the commands that paint queued. Nothing of the game runs while a menu shows.
     */
    public void run() {
        long nextTick = System.currentTimeMillis();
        long nextFrame = nextTick;
        while (looping) {
            long now = System.currentTimeMillis();
            boolean painted = false;
            synchronized (user) {
                if (menu == null && now >= nextTick) {
                    user.update();
                    nextTick = Math.max(nextTick + 1000 / user.tickRate, now);
                }
                runCommands();
                if (menu == null && now >= nextFrame) {
                    canvas.paintUser();
                    painted = true;
                    nextFrame = Math.max(nextFrame + 1000 / user.frameRate, now);
                }
                runCommands();
            }
            // outside the lock: the flush waits for the event thread, which may wait for a key
            if (painted) {
                canvas.flushGraphics();
            }
            try {
                Thread.sleep(Math.max(1, Math.min(nextTick, nextFrame) - System.currentTimeMillis()));
            } catch (InterruptedException e) {
            }
        }
    }

    private void runCommands() {
        while (!commands.isEmpty()) {
            a command = (a) commands.elementAt(0);
            commands.removeElementAt(0);
            LevelManager levels = LevelManager.getInstance();
            if ("SETCURRENTLEVEL".equals(command.command)) {
                levels.setCurrentLevel("next".equals(command.value) ? levels.getCurrentLevel() + 1 : Integer.parseInt(command.value));
                user.setPhase(levels.getCurrentLevel());
            } else if ("OPENMENU".equals(command.command) && menu == null) {
                menu = new Form(command.value);
                menu.addCommand(new Command("Levels", Command.OK, 1));
                menu.setCommandListener(this);
                Display.getDisplay(this).setCurrent(menu);
            }
        }
    }

    /**
     * The menu's one command: back to the level picker.
     */
    public void commandAction(Command command, Displayable displayable) {
        synchronized (user) {
            menu = null;
            LevelManager.getInstance().setCurrentLevel(0);
            user.setPhase(0);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    /**
     * The game's canvas; it hands the device's fire key on to the game as 225.
     */
    private static final class Screen extends GameCanvas {
        private final t user;

        Screen(t user) {
            super(false);
            this.user = user;
            setFullScreenMode(true);
        }

        void paintUser() {
            user.paint(getGraphics());
        }

        protected void keyPressed(int keyCode) {
            synchronized (user) {
                user.keyPressed(getGameAction(keyCode) == FIRE ? 225 : keyCode);
            }
        }
    }
}

/*
 * Stand-in for the maker's framework class a, which no registry serves: a command for EMidlet's
 * loop, run after the current update or paint has returned.
 */
package com.jarbull.efw.manager;

public final class a {

    final String command;
    final String value;

    public a(Object source, String command, String value) {
        this.command = command;
        this.value = value;
    }

    public void a() {
        EMidlet.getInstance().queue(this);
    }
}
